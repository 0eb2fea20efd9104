/*
 * Draws an image in a circle: a disc of the chosen colour, the image clipped inside the border,
 * and a white ring of the border width.
 */
package com.dalnonix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image clipped to a circle that is filled with the background colour, with a ring of the
 * border width around it.
 */
public class CircleImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private int color = Color.TRANSPARENT;
    private int border;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fills the circle rather than the view's rectangle. */
    @Override
    public void setBackgroundColor(int color) {
        // Stored for the disc drawn in onDraw, instead of setting the view's background.
        this.color = color;
        invalidate();
    }

    public void setBorder(int border) {
        this.border = border;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius fits the smaller side: a 100 by 80 view gives a centre of 50, 40 and a radius
        // of 40.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, radius, paint);

        clip.reset();
        clip.addCircle(cx, cy, radius - border, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();

        if (border > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(border);
            paint.setColor(Color.WHITE);
            // A stroke is centred on its path, so with border 4 and radius 40 the ring covers 36
            // to 40, just outside the clipped image.
            canvas.drawCircle(cx, cy, radius - border / 2f, paint);
        }
    }
}
