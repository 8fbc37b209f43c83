package com.moos.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the HorizontalProgressView widget library, which no registry here serves: a bar
 * that an animation runs from 0 to the end progress (0 to 100), drawn over its track when the track
 * is enabled. Only the members the app calls.
 */
public class HorizontalProgressView extends View {
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float endProgress;
    private float progress;
    private boolean trackEnabled;

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar.setColor(Color.rgb(0x40, 0xA0, 0xFF));
        track.setColor(Color.GRAY);
    }

    public void setEndProgress(float endProgress) {
        this.endProgress = Math.max(0, Math.min(100, endProgress));
    }

    public void setTrackEnabled(boolean trackEnabled) {
        this.trackEnabled = trackEnabled;
        invalidate();
    }

    public void startProgressAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, endProgress);
        animator.setDuration(1200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (trackEnabled) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), track);
        }
        canvas.drawRect(0, 0, getWidth() * progress / 100, getHeight(), bar);
    }
}
