package com.ss.union.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import sdk.util.ResourceUtils;

/**
 * Root of lg_tt_ss_base_layout: the common close, back and agreement views around a content slot
 * (lg_base_content) that takes the screen's own layout.
 */
public class BaseContainerLayout extends FrameLayout {

    public BaseContainerLayout(Context context) {
        super(context);
    }

    public BaseContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the layout of that name into the content slot.
     */
    public void setContentLayout(String layoutName) {
        ViewGroup content = findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_base_content"));
        LayoutInflater.from(getContext()).inflate(ResourceUtils.getInstance().getLayoutId(layoutName), content, true);
    }
}
