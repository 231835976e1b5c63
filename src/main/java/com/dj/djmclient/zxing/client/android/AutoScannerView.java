/*
 * Overlay view for the camera preview. Each onDraw takes a square two thirds of the smaller view
 * side, centred, then fills the four bands around it with translucent black and outlines it in
 * green. The tip, if set, is drawn in white below the square. Sizes in density units keep stroke
 * and text the same physical size on any screen.
 */
package com.dj.djmclient.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: a dimmed border around a square scan frame, and a tip below it.
 */
public class AutoScannerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String tipText;

    public AutoScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centre alignment makes the x passed to drawText the middle of the tip, which is why
        // onDraw passes width / 2.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
        // Schedules a redraw so the new tip shows; passing null removes the tip on the next draw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float density = getResources().getDisplayMetrics().density;
        // On a 1080 by 1920 view the size is 720, giving left 180, top 600, right 900 and bottom
        // 1320.
        int size = Math.min(width, height) * 2 / 3;
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        int right = left + size;
        int bottom = top + size;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x90000000);
        // Top band, left and right strips, then bottom band: together they cover everything
        // outside the square exactly once, so the dimming is even.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);
        canvas.drawRect(0, bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.GREEN);
        canvas.drawRect(left, top, right, bottom, paint);

        if (tipText != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setTextSize(16 * density);
            // The text baseline sits 32 dp below the square, so the tip never overlaps the frame.
            canvas.drawText(tipText, width / 2f, bottom + 32 * density, paint);
        }
    }
}
