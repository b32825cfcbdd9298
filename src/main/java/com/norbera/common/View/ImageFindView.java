/*
 * Draws a scanner overlay sized from the view's current bounds on each draw. Four translucent
 * rectangles dim everything but a centered square, and green strokes mark that square's corners.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** The QR viewfinder over the camera preview: a dimmed frame around a clear square with green corners. */
public class ImageFindView extends View {
    private final Paint mMask = new Paint();
    private final Paint mCorner = new Paint();

    public ImageFindView(Context context) {
        super(context);
        // Half-transparent black, so the camera preview stays visible under the dimmed bands.
        mMask.setColor(0x80000000);
        mCorner.setColor(Color.GREEN);
        mCorner.setStrokeWidth(6);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent offers, or 0 when the spec is unspecified.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // For 1080 by 1920: side is 675, l 202, t 622, r 877, b 1297, which centers a square of
        // 5/8 of the shorter edge.
        int side = Math.min(w, h) * 5 / 8;
        int l = (w - side) / 2, t = (h - side) / 2, r = l + side, b = t + side;
        // The top and bottom bands span the full width, while the side bands only cover t to b, so
        // no area is dimmed twice.
        canvas.drawRect(0, 0, w, t, mMask);
        canvas.drawRect(0, b, w, h, mMask);
        canvas.drawRect(0, t, l, b, mMask);
        canvas.drawRect(r, t, w, b, mMask);
        // Each corner gets two strokes of side/8 (84 for side 675), one along each edge, running
        // from the corner inward.
        int c = side / 8;
        float[] lines = {l, t, l + c, t, l, t, l, t + c, r, t, r - c, t, r, t, r, t + c,
                l, b, l + c, b, l, b, l, b - c, r, b, r - c, b, r, b, r, b - c};
        canvas.drawLines(lines, mCorner);
    }
}
