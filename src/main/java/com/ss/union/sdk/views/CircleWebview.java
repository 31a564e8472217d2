/*
 * Clips a WebView's drawing to a rounded rectangle whose radius can be set. A radius of zero or
 * less draws the view unclipped.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView drawn inside a rectangle with rounded corners.
 */
public class CircleWebview extends WebView {

    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private float radius;

    public CircleWebview(Context context) {
        super(context);
    }

    public CircleWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The corner radius in pixels.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        // Redraws so the new radius shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0) {
            clip.reset();
            // The canvas is in scrolled content coordinates, so the clip is offset by the scroll
            // position to stay on the visible area. For example, a 300x200 view scrolled down 500
            // clips x 0..300 by y 500..700.
            bounds.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
            clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
    }
}
