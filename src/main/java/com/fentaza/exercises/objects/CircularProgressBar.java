/*
 * Draws a ring centred on the smaller side of the view: the track, a clockwise progress arc from
 * the top, then the number. Setters only store values and call invalidate, so their order does not
 * matter.
 */
package com.fentaza.exercises.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A countdown ring: a grey track, an arc for progress / max starting at the top and the progress
 * value written in the centre (the seconds left in the exercise player).
 */
public class CircularProgressBar extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMax = 100;
    private int mProgress;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setColor(Color.LTGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.DKGRAY);
        setProgressWidth(4);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        mTextPaint.setColor(color);
        invalidate();
    }

    /**
     * The ring's stroke width in dp.
     */
    public void setProgressWidth(int width) {
        // Converts dp to pixels with the screen density: width 4 at density 2 gives 8 px, applied
        // to track and arc alike.
        float px = width * getResources().getDisplayMetrics().density;
        mTrackPaint.setStrokeWidth(px);
        mProgressPaint.setStrokeWidth(px);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so the oval is inset by half the stroke width to keep
        // the ring inside the view.
        float inset = mProgressPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        mOval.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(mOval, mTrackPaint);
        if (mMax > 0) {
            // The sweep is capped at one turn: progress 30 of max 60 sweeps 180 degrees, progress
            // above max draws a full ring, and a max of 0 or less skips the arc and its division.
            canvas.drawArc(mOval, -90, 360f * Math.min(mProgress, mMax) / mMax, false, mProgressPaint);
        }
        mTextPaint.setTextSize(size / 3f);
        // Shifting the baseline by half the sum of descent and ascent centres the digits
        // vertically.
        float textY = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(String.valueOf(mProgress), getWidth() / 2f, textY, mTextPaint);
    }
}
