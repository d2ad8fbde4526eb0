/*
 * Shows a screen with fixed header and footer text and a phone number field, and hands the field's
 * text to the host activity when the send frame is tapped. The host must implement the listener
 * interface, which onAttach checks by casting. The workflow id comes from the arguments set by
 * newInstance, is read in onCreate, can be replaced from saved state in onCreateView and is saved
 * again in onSaveInstanceState.
 */
package com.prilaro.mcoin.fragment.mt;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilaro.mcoin.R;
import com.prilaro.mcoin.fragment.base.CustomAnimationFragment;

public class MTGetPhoneNumberFragment extends CustomAnimationFragment {
    public static final String TAG = "MTGetPhoneNumberFragment";

    /**
     * Row id passed in through newInstance; becomes 0 if a saved bundle lacks the key.
     */
    private long mCurrentWorkflowId;

    private TextView mHeaderTextView;
    private TextView mFooterTextView;

    /**
     * Assigned in onAttach; the click handler in onCreateView depends on it being set first.
     */
    private OnSendDestinationPhoneNumberClickListener mCallback;

    /**
     * Receives the field's raw text, possibly empty; no format check is done before the call.
     */
    public interface OnSendDestinationPhoneNumberClickListener {
        public void onSendDestinationPhoneNumberClick(String destinationPhoneNumber);
    }

    /**
     * Forward navigation slides in from the right and out to the left, and the pop animations
     * reverse that when going back.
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the host activity has implemented the callback interface
        // If not, it throws an exception
        try {
            // A host without the interface fails this cast, and the exception is rethrown naming
            // the host.
            mCallback = (OnSendDestinationPhoneNumberClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSendDestinationPhoneNumberClickListener");
        }
    }

    /**
     * Keeping the id in the arguments bundle lets the framework recreate the fragment with it
     * through the no-argument constructor.
     */
    public static MTGetPhoneNumberFragment newInstance(long workflowId) {
        MTGetPhoneNumberFragment fragment = new MTGetPhoneNumberFragment();

        Bundle args = new Bundle();
        args.putLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", workflowId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained across configuration changes, so onCreate does not run again for them and the
        // fields keep their values.
        setRetainInstance(true);

        // getLong gives 0 if the key is absent; arguments exist only when built through
        // newInstance.
        mCurrentWorkflowId = getArguments().getLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mt_get_phone_number, container, false);

        // A saved bundle takes precedence over the value read from the arguments in onCreate.
        if (savedInstanceState != null) {
            mCurrentWorkflowId = savedInstanceState.getLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", 0);
        }

        FrameLayout sendPhoneNumberButtonFrameLayout = (FrameLayout) v.findViewById(R.id.send_phone_number_button_frame_layout);
        final EditText phoneNumberEditText = (EditText) v.findViewById(R.id.phone_number_edit_text);
        mHeaderTextView = (TextView) v.findViewById(R.id.header_text_view);
        mFooterTextView = (TextView) v.findViewById(R.id.footer_text_view);

        mHeaderTextView.setText(getString(R.string.mcoin_get_phone_number_header));
        mFooterTextView.setText(getString(R.string.mcoin_get_phone_number_footer));

        sendPhoneNumberButtonFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when the frame is tapped, so the latest input is sent, and
                // every tap calls the host again.
                mCallback.onSendDestinationPhoneNumberClick(phoneNumberEditText.getText().toString());
            }
        });

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreateView when the view is rebuilt from saved state.
        outState.putLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", mCurrentWorkflowId);
    }
}
