package com.fentaza.exercises.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an animated GIF given as a Movie, scaled to fit and centred. The frame is chosen by the
 * time elapsed since playback started; while paused the current frame stays on screen.
 */
public class GifView extends View {

    private Movie mMovie;
    private long mMovieStart;
    private int mCurrentTime;
    private boolean mPaused;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie frames can only be drawn on a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Starts the new movie from its first frame.
     */
    public void setMovie(Movie movie) {
        mMovie = movie;
        mMovieStart = 0;
        mCurrentTime = 0;
        invalidate();
    }

    /**
     * Resuming continues from the frame shown when the movie was paused.
     */
    public void setPaused(boolean paused) {
        if (mPaused && !paused) {
            mMovieStart = SystemClock.uptimeMillis() - mCurrentTime;
        }
        mPaused = paused;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            return;
        }
        if (!mPaused) {
            long now = SystemClock.uptimeMillis();
            if (mMovieStart == 0) {
                mMovieStart = now;
            }
            // A single-frame GIF reports a duration of 0.
            int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
            mCurrentTime = (int) ((now - mMovieStart) % duration);
        }
        mMovie.setTime(mCurrentTime);
        float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
        canvas.save();
        canvas.translate((getWidth() - mMovie.width() * scale) / 2f, (getHeight() - mMovie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        if (!mPaused) {
            postInvalidateOnAnimation();
        }
    }
}
