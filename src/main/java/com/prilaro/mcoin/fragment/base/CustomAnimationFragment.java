package com.prilaro.mcoin.fragment.base;

import android.support.v4.app.Fragment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.prilaro.mcoin.R;

/**
 * Base <code>Fragment</code> that chooses its enter and exit animations
 * depending on whether it is being popped from the backstack. When it
 * enters again after its view has been destroyed, the none animation is
 * used instead.
 * <p/>
 *
 */
public abstract class CustomAnimationFragment extends Fragment {

    /**
     * Each getter must return a valid anim resource id, because onCreateAnimation passes it
     * straight to AnimationUtils.loadAnimation.
     */
    public abstract int getEnterAnimation();

    public abstract int getExitAnimation();

    public abstract int getEnterPopAnimation();

    public abstract int getExitPopAnimation();

    /**
     * Becomes true after a first, non-pop exit and goes back to false after the next pop enter.
     * Each exit/enter pair therefore alternates between the regular and the pop animations.
     */
    private boolean mIsPoppingFromBackstack;
    private boolean mViewHasBeenDestroyed;

    public boolean getIsPoppingFromBackstack() {
        return mIsPoppingFromBackstack;
    }

    public void setIsPoppingFromBackstack(boolean isPoppingFromBackstack) {
        mIsPoppingFromBackstack = isPoppingFromBackstack;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = null;
        // If the fragment which is using this animation is entering after
        // its view has been destroyed, we need to return no animation.
        boolean returnNoAnimation = enter && mViewHasBeenDestroyed;

        // Cleared on every call, exits included. The destroyed-view check therefore applies only
        // to the first call after onDestroyView.
        mViewHasBeenDestroyed = false;

        if (returnNoAnimation) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.none);
        }

        if (enter) {
            // If the current fragment is being placed on the screen from
            // the backstack (coming back from another fragment), we need
            // to use the enter pop animation. This will not
            // run if it is being placed on the screen for the
            // first time (created).
            if (mIsPoppingFromBackstack) {
                anim = AnimationUtils.loadAnimation(getActivity(),
                        getEnterPopAnimation());
                mIsPoppingFromBackstack = false;
            } else {
                anim = AnimationUtils.loadAnimation(getActivity(),
                        getEnterAnimation());
            }
        } else {
            // The first exit uses the regular exit animation and marks the
            // fragment as popping from the backstack, so that its next
            // enter uses the enter pop animation.
            if (mIsPoppingFromBackstack) {
                anim = AnimationUtils.loadAnimation(getActivity(),
                        getExitPopAnimation());
            } else {
                anim = AnimationUtils.loadAnimation(getActivity(),
                        getExitAnimation());
                mIsPoppingFromBackstack = true;
            }
        }
        return anim;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Makes the next enter return R.anim.none instead of a slide or fade.
        mViewHasBeenDestroyed = true;
    }
}
