package com.sdk.core.module.common.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The overlay a title bar activity may put over its content, holding the swipe listener.
 */
public class SwipeOverlayLayout extends FrameLayout {

    private OnSwipeListener onSwipeListener;

    public SwipeOverlayLayout(Context context) {
        super(context);
    }

    public SwipeOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.onSwipeListener = listener;
    }

    public interface OnSwipeListener {
    }
}
