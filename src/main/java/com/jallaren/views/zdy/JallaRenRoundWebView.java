/*
 * A WebView that clips its drawing to a rounded rectangle with a 12 dp corner radius.
 */
package com.jallaren.views.zdy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView drawn with rounded corners.
 */
public class JallaRenRoundWebView extends WebView {
    private final Path path = new Path();
    private final float radius;

    public JallaRenRoundWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp in pixels, e.g. 33 px at density 2.75.
        radius = 12 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas) {
        // The same Path is reset on every draw, so size changes are picked up.
        path.reset();
        // The rectangle is shifted by the scroll position because drawing here is in scrolled
        // content coordinates. Without the shift, the rounded clip would slide away as the page
        // scrolls.
        path.addRoundRect(new RectF(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight()),
                radius, radius, Path.Direction.CW);
        // Saving and restoring the canvas keeps the clip from affecting later drawing on the same
        // canvas.
        canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restore();
    }
}
