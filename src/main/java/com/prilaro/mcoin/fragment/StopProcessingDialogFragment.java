/*
 * Full-screen confirmation dialog that asks whether to stop processing. onCreateDialog builds a
 * plain untitled Dialog with a transparent, full-size window. onCreateView supplies the layout
 * with its No and Yes frame layouts. Each button forwards its click to the host activity through
 * StopProcessingOnClickListener and passes this dialog fragment along. The dialog does not dismiss
 * itself, so the listener decides what happens next.
 */
package com.prilaro.mcoin.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;

import com.prilaro.mcoin.R;

public class StopProcessingDialogFragment extends DialogFragment {

    public static final String TAG = StopProcessingDialogFragment.class.getSimpleName();
    private StopProcessingOnClickListener mListener;
    private FrameLayout mNoButtonFrameLayout;
    private FrameLayout mYesButtonFrameLayout;

    public interface StopProcessingOnClickListener {
        public void onStopProcessingPositiveClick(final DialogFragment dialog);

        public void onStopProcessingNegativeClick(final DialogFragment dialog);
    }

    /**
     * Throws a ClassCastException naming the activity when the host does not implement
     * StopProcessingOnClickListener, because both button handlers call mListener directly.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (StopProcessingOnClickListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement StopProcessingOnClickListener");
        }
    }

    /**
     * Create a new instance of StopProcessingDialogFragment
     */
    public static StopProcessingDialogFragment newInstance() {
        final StopProcessingDialogFragment dialogFragment = new StopProcessingDialogFragment();
        return dialogFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_fragment_stop_processing, container, false);

        mNoButtonFrameLayout = (FrameLayout) rootView.findViewById(R.id.confirm_stop_processing_no_button_frame_layout);
        mYesButtonFrameLayout = (FrameLayout) rootView.findViewById(R.id.confirm_stop_processing_yes_button_frame_layout);

        mNoButtonFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mListener.onStopProcessingNegativeClick(StopProcessingDialogFragment.this);
            }
        });

        mYesButtonFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mListener.onStopProcessingPositiveClick(StopProcessingDialogFragment.this);
            }
        });

        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // A bare Dialog rather than an AlertDialog. DialogFragment places the view from
        // onCreateView inside it.
        final Dialog dialog = new Dialog(getActivity());

        // Window features must be requested before content is set, which DialogFragment does after
        // this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The window is stretched to fill the screen in both directions.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        return dialog;
    }
}
