/*
 * Draws a bubble level on a SurfaceView from orientation readings. The surface callbacks keep a
 * flag so onOrientationChanged draws only while a surface exists. Each reading is mapped to a
 * bubble offset, then the canvas is cleared and the frame, the centre ring and the bubble are
 * drawn again.
 */
package com.galtetro.level.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galtetro.level.orientation.Orientation;

/**
 * Draws the bubble level: a round frame and a bubble that moves to the high side.
 */
public class LevelView extends SurfaceView implements SurfaceHolder.Callback {

    /** Angle (degrees) that puts the bubble on the frame. */
    private static final float MAX_ANGLE = 30f;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set and cleared by the surface callbacks; readings that arrive without a surface are
     * ignored.
     */
    private boolean hasSurface;

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
        bubblePaint.setColor(Color.GREEN);
    }

    public void onOrientationChanged(Orientation orientation, float pitch, float roll, float balance) {
        if (!hasSurface) {
            return;
        }
        float dx;
        float dy;
        // Lying flat, the bubble moves on both axes. On a top or bottom edge it moves only
        // sideways by balance, and on a left or right edge only vertically. Pitch and balance are
        // negated for the y offset.
        if (orientation == Orientation.LANDING) {
            dx = roll;
            dy = -pitch;
        } else if (orientation == Orientation.TOP || orientation == Orientation.BOTTOM) {
            dx = balance;
            dy = 0;
        } else {
            dx = 0;
            dy = -balance;
        }

        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas();
        // lockCanvas can return null, for example while the surface is not ready, and the reading
        // is then skipped.
        if (canvas == null) {
            return;
        }
        float cx = canvas.getWidth() / 2f;
        float cy = canvas.getHeight() / 2f;
        // The 4 px margin matches the frame's stroke width. On a 400 by 600 canvas: cx is 200, cy
        // is 300, radius is 196, bubble is 39.2 and reach is 156.8, which keeps the bubble inside
        // the frame.
        float radius = Math.min(cx, cy) - 4;
        float bubble = radius / 5;
        float reach = radius - bubble;

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawCircle(cx, cy, radius, framePaint);
        canvas.drawCircle(cx, cy, bubble, framePaint);
        canvas.drawCircle(cx + clamp(dx) * reach, cy + clamp(dy) * reach, bubble, bubblePaint);
        holder.unlockCanvasAndPost(canvas);
    }

    /**
     * Maps an angle to a fraction of the reach between -1 and 1. For example, 15 degrees gives
     * 0.5, and 45 degrees is clamped to 1.
     */
    private static float clamp(float angle) {
        return Math.max(-1f, Math.min(1f, angle / MAX_ANGLE));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
