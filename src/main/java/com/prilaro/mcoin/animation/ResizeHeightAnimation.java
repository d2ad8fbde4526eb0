/*
 * Animates a view's layout height from its height at construction to a fixed target over 250 ms,
 * rewriting the layout params on each frame.
 */
package com.prilaro.mcoin.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeHeightAnimation extends Animation {

    private static final int DEFAULT_ANIMATION_DURATION_IN_MILLISECONDS = 250;

    private final int mTargetHeight;

    private View mView;

    private final int mStartHeight;

    public ResizeHeightAnimation(View v, int targetHeight) {
        mView = v;
        mTargetHeight = targetHeight;
        mStartHeight = v.getHeight();
        setDuration(DEFAULT_ANIMATION_DURATION_IN_MILLISECONDS);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend by interpolated time: from 100 to 300, time 0.5 gives 100 + 200 * 0.5 =
        // 200, truncated to int.
        int newHeight = (int) (mStartHeight + ((mTargetHeight - mStartHeight) * interpolatedTime));
        mView.getLayoutParams().height = newHeight;
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
