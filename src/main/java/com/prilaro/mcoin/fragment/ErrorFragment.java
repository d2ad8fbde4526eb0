/*
 * Full-screen error page for a workflow: shows a fixed header and footer around a given message
 * and offers a retry button that calls back the host activity with the workflow id. The id and
 * message come from the arguments in onCreate and are also written to and read back from the saved
 * state, so a recreated view shows the same error. The host must implement OnRetryListener, and
 * the animation getters supply the enter and exit resources for the base class.
 */
package com.prilaro.mcoin.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilaro.mcoin.R;
import com.prilaro.mcoin.fragment.base.CustomAnimationFragment;

public class ErrorFragment extends CustomAnimationFragment {

    public static final String TAG = "ErrorFragment";

    private TextView mHeaderTextView;

    private TextView mFooterTextView;

    private long mCurrentWorkflowId;

    private String mErrorMessage;

    private OnRetryListener mCallback;

    /**
     * Implemented by the host activity, which gets back the workflow id this fragment was created
     * with.
     */
    public interface OnRetryListener {
        public void onRetry(long currentWorkflowId);
    }

    public static ErrorFragment newInstance(long currentWorkflowId, String errorMessage) {
        ErrorFragment errorFragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", currentWorkflowId);
        args.putString("com.prilaro.mcoin.extra.ERROR_MESSAGE", errorMessage);
        errorFragment.setArguments(args);
        return errorFragment;
    }

    public ErrorFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnRetryListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnRetryListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes without onCreate running again, so
        // the arguments are read once per instance.
        setRetainInstance(true);
        mCurrentWorkflowId = getArguments().getLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID");
        mErrorMessage = getArguments().getString("com.prilaro.mcoin.extra.ERROR_MESSAGE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_error, container, false);
        if (savedInstanceState != null) {
            // Saved state overrides the arguments when present; a missing id falls back to 0.
            mCurrentWorkflowId = savedInstanceState.getLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", 0l);
            mErrorMessage = savedInstanceState.getString("com.prilaro.mcoin.extra.ERROR_MESSAGE");
        }
        TextView errorTextView = (TextView) view.findViewById(R.id.error_text_view);
        FrameLayout retryButtonFrameLayout = (FrameLayout) view.findViewById(R.id.retry_button_frame_layout);
        mHeaderTextView = (TextView) view.findViewById(R.id.header_text_view);
        mFooterTextView = (TextView) view.findViewById(R.id.footer_text_view);
        // Header and footer are fixed strings; only the message text varies.
        mHeaderTextView.setText(getString(R.string.mcoin_error_header));
        mFooterTextView.setText(getString(R.string.mcoin_error_footer));
        errorTextView.setText(mErrorMessage);
        retryButtonFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only reports the id; replacing this fragment is up to the listener.
                mCallback.onRetry(mCurrentWorkflowId);
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", mCurrentWorkflowId);
        outState.putString("com.prilaro.mcoin.extra.ERROR_MESSAGE", mErrorMessage);
    }

    /**
     * Shakes on first entry, fades out when leaving in either direction, and slides in from the
     * left when returning from the back stack.
     */
    @Override
    public int getEnterAnimation() {
        return R.anim.shake;
    }

    @Override
    public int getEnterPopAnimation() {
        return android.R.anim.slide_in_left;
    }

    @Override
    public int getExitAnimation() {
        return android.R.anim.fade_out;
    }

    @Override
    public int getExitPopAnimation() {
        return android.R.anim.fade_out;
    }
}
