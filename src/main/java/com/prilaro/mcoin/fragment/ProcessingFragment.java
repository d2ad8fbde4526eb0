/*
 * Shows the progress of one purchase workflow and then its result. newInstance stores the workflow
 * id in the fragment arguments. onCreate registers a local broadcast receiver, and onResume starts
 * CheckStatusIntentService once with that id. When a success or error broadcast arrives, the
 * receiver sets a result flag and calls animateStatusChange. That method swaps the spinner for a
 * status icon, replaces the texts and enables the Done button, which reports the outcome to the
 * host activity. The result flags go through onSaveInstanceState so that a recreated view shows
 * the result without animating again.
 */
package com.prilaro.mcoin.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilaro.mcoin.R;
import com.prilaro.mcoin.fragment.base.CustomAnimationFragment;
import com.prilaro.mcoin.service.CheckStatusIntentService;

public class ProcessingFragment extends CustomAnimationFragment {

    public static final String TAG = ProcessingFragment.class.getSimpleName();

    private DoneButtonOnClickListener mListener;
    private TextView mInformationTextView;
    private TextView mHeaderTextView;
    private ProgressBar mProcessingProgressBar;

    private ImageView mDoneStatusImageView;
    private ImageView mErrorStatusImageView;
    private FrameLayout mDoneButtonFrameLayout;

    /**
     * Set once the status service has been started; onResume reads it so the service is started
     * only once for this instance.
     */
    private boolean mIsProcessing;
    private boolean mIsProcessingDoneWithSuccess;
    /**
     * Set by the PURCHASE_ERROR broadcast; it drives the error icon and texts, just as the success
     * flag drives the done ones.
     */
    private boolean mIsProcessingDoneWithTimeout;

    private long mCurrentWorkflowId;

    /**
     * Forward enter and exit use the app's slide resources, while the pop pair uses the platform's
     * android.R.anim ones.
     */
    @Override
    public int getEnterAnimation() {
        return R.anim.slide_in_right;
    }

    @Override
    public int getExitAnimation() {
        return R.anim.slide_out_left;
    }

    @Override
    public int getEnterPopAnimation() {
        return android.R.anim.slide_in_left;
    }

    @Override
    public int getExitPopAnimation() {
        return android.R.anim.slide_out_right;
    }

    // Container Activity must implement this interface
    public interface DoneButtonOnClickListener {
        public void onDoneButtonClick(boolean doneStatus);
    }

    /**
     * Fails fast with a ClassCastException naming the activity when the host does not implement
     * DoneButtonOnClickListener, since the Done button calls mListener without a null check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (DoneButtonOnClickListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DoneButtonOnClickListener");
        }
    }

    /**
     * The id goes into the arguments under the same key that onCreate reads, onSaveInstanceState
     * writes and the service intent carries.
     */
    public static ProcessingFragment newInstance(long currentWorkflowId) {
        final ProcessingFragment fragment = new ProcessingFragment();
        final Bundle bundle = new Bundle();
        bundle.putLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", currentWorkflowId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields and receiver through activity recreation, so
        // onCreate and onDestroy run once per fragment rather than once per configuration change.
        setRetainInstance(true);
        mCurrentWorkflowId = getArguments().getLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID");
        // One receiver is registered under two filters, and onReceive tells the actions apart. It
        // stays registered until onDestroy, so a result sent while paused (the app in the
        // background) is not lost.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("com.prilaro.mcoin.action.PURCHASE_ERROR"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("com.prilaro.mcoin.action.PURCHASE_SUCCESS"));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_processing, container, false);

        if (savedInstanceState != null) {
            mCurrentWorkflowId = savedInstanceState.getLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", 0);
            // A status check in flight is kept only by this same retained instance; one restored
            // after its process died starts it again, unless its result had already arrived.
            mIsProcessing = mIsProcessing && savedInstanceState.getBoolean("com.prilaro.mcoin.extra.IS_PROCESSING")
                    || savedInstanceState.getBoolean("com.prilaro.mcoin.extra.IS_PROCESSING_DONE_WITH_SUCCESS")
                    || savedInstanceState.getBoolean("com.prilaro.mcoin.extra.IS_PROCESSING_DONE_WITH_TIMEOUT");
            // The result flags are restored as saved and not combined with the in-memory values;
            // the result is only ever stored as true, so a retained instance sees the same value
            // it saved.
            mIsProcessingDoneWithSuccess = savedInstanceState.getBoolean("com.prilaro.mcoin.extra.IS_PROCESSING_DONE_WITH_SUCCESS");
            mIsProcessingDoneWithTimeout = savedInstanceState.getBoolean("com.prilaro.mcoin.extra.IS_PROCESSING_DONE_WITH_TIMEOUT");
        }

        mInformationTextView = (TextView) rootView.findViewById(R.id.information_text_view);
        mHeaderTextView = (TextView) rootView.findViewById(R.id.header_text_view);
        mDoneButtonFrameLayout = (FrameLayout) rootView.findViewById(R.id.done_button_frame_layout);
        mProcessingProgressBar = (ProgressBar) rootView.findViewById(R.id.processing_progress_bar);
        mDoneStatusImageView = (ImageView) rootView.findViewById(R.id.done_status_image_view);
        mErrorStatusImageView = (ImageView) rootView.findViewById(R.id.error_status_image_view);

        mDoneButtonFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports true only when the success icon is showing. After an error the error
                // icon is visible instead, so false is reported. The button is disabled until a
                // result is shown, so a click before then never reaches here.
                mListener.onDoneButtonClick(mDoneStatusImageView.getVisibility() == View.VISIBLE);
            }
        });

        // Stays disabled until a result is shown, either by the restore branch below or at the end
        // of the fade-out in animateStatusChange.
        mDoneButtonFrameLayout.setEnabled(false);
        mInformationTextView.setText(R.string.mcoin_processing_information);
        mHeaderTextView.setText(getString(R.string.mcoin_processing_header));
        // A view recreated after the result arrived shows it at once, as the animation left it.
        if (mIsProcessingDoneWithSuccess || mIsProcessingDoneWithTimeout) {
            mProcessingProgressBar.setVisibility(View.INVISIBLE);
            (mIsProcessingDoneWithSuccess ? mDoneStatusImageView : mErrorStatusImageView).setVisibility(View.VISIBLE);
            mInformationTextView.setText(mIsProcessingDoneWithSuccess ? R.string.mcoin_purchase_done : R.string.mcoin_purchase_error);
            mHeaderTextView.setText(mIsProcessingDoneWithSuccess ? R.string.mcoin_success : R.string.mcoin_error);
            mDoneButtonFrameLayout.setEnabled(true);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", mCurrentWorkflowId);
        outState.putBoolean("com.prilaro.mcoin.extra.IS_PROCESSING", mIsProcessing);
        outState.putBoolean("com.prilaro.mcoin.extra.IS_PROCESSING_DONE_WITH_SUCCESS", mIsProcessingDoneWithSuccess);
        outState.putBoolean("com.prilaro.mcoin.extra.IS_PROCESSING_DONE_WITH_TIMEOUT", mIsProcessingDoneWithTimeout);
    }

    /**
     * Two animations run at the same time. A fade-out on the information text ends by setting the
     * new text and header, fading the text back in and enabling Done. A flip on the progress bar
     * ends by hiding it, showing the done or error icon and flipping that icon back. setFillAfter
     * keeps each view in its end state after its animation finishes.
     */
    private void animateStatusChange(final boolean doneStatus, final String information, final String header) {
        final Animation flipAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.flip);
        flipAnimation.setFillAfter(true);

        flipAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(final Animation animation) {
                mProcessingProgressBar.setVisibility(View.INVISIBLE);
                if (doneStatus) {
                    mDoneStatusImageView.setVisibility(View.VISIBLE);
                } else {
                    mErrorStatusImageView.setVisibility(View.VISIBLE);
                }
                final Animation flipBackAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.flip_back);
                flipBackAnimation.setFillAfter(true);

                if (doneStatus) {
                    mDoneStatusImageView.startAnimation(flipBackAnimation);
                } else {
                    mErrorStatusImageView.startAnimation(flipBackAnimation);
                }
            }

            public void onAnimationRepeat(final Animation animation) {
            }

            public void onAnimationStart(final Animation animation) {
            }
        });

        // This listener enables Done, so the button turns on only after the fade-out completes,
        // not when the broadcast arrives.
        final Animation fadeAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(final Animation animation) {
                mInformationTextView.setText(information);
                // A new fade_in animation that shadows the outer fade-out variable inside this
                // callback.
                final Animation fadeAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
                fadeAnimation.setFillAfter(true);
                mInformationTextView.startAnimation(fadeAnimation);
                mHeaderTextView.setText(header);
                mDoneButtonFrameLayout.setEnabled(true);
            }

            public void onAnimationRepeat(final Animation animation) {
            }

            public void onAnimationStart(final Animation animation) {
            }
        });

        mInformationTextView.startAnimation(fadeAnimation);
        mProcessingProgressBar.startAnimation(flipAnimation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Retained, so this runs once, when the fragment is finally removed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground. The guard means a fragment that is
        // resumed twice, for example after going to the background, starts
        // CheckStatusIntentService only the first time.
        if (!mIsProcessing) {
            mIsProcessing = true;
            final Intent intent = new Intent();
            // The application context is used to start the service, not the activity.
            intent.setClass(getActivity().getApplicationContext(), CheckStatusIntentService.class);
            intent.putExtra("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", mCurrentWorkflowId);
            getActivity().getApplicationContext().startService(intent);
        }
    }

    /**
     * Any other action is ignored. Each branch records its flag before animating, so a view
     * recreated mid-animation still shows the result through the restore branch in onCreateView.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.prilaro.mcoin.action.PURCHASE_ERROR")) {
                mIsProcessingDoneWithTimeout = true;
                animateStatusChange(false, getString(R.string.mcoin_purchase_error), getString(R.string.mcoin_error));
            } else if (intent.getAction().equals("com.prilaro.mcoin.action.PURCHASE_SUCCESS")) {
                mIsProcessingDoneWithSuccess = true;
                animateStatusChange(true, getString(R.string.mcoin_purchase_done), getString(R.string.mcoin_success));
            }
        }
    };
}
