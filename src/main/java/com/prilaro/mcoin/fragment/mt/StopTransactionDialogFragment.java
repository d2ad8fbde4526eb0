/*
 * A full-screen, untitled confirmation dialog with a yes area and a no area that forwards each tap
 * to the host activity. onAttach requires the activity to implement StopTransactionOnClickListener
 * and keeps it. onCreateDialog builds a transparent window that fills the screen, and onCreateView
 * inflates the layout and wires its two frame layouts to the positive and negative callbacks. The
 * dialog never dismisses itself; that is left to the listener.
 */
package com.prilaro.mcoin.fragment.mt;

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

public class StopTransactionDialogFragment extends DialogFragment {

    public static final String TAG = StopTransactionDialogFragment.class.getSimpleName();

    /**
     * Each callback receives the dialog fragment that was tapped.
     */
    public interface StopTransactionOnClickListener {

        void onStopTransactionPositiveClick(DialogFragment dialog);

        void onStopTransactionNegativeClick(DialogFragment dialog);

    }

    /**
     * Set in onAttach, which runs before onCreateView, so both click handlers find it set.
     */
    private StopTransactionOnClickListener mListener;
    private FrameLayout mNoButtonFrameLayout;
    private FrameLayout mYesButtonFrameLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as listener so we can send events to it
            mListener = (StopTransactionOnClickListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement StopTransactionOnClickListener");
        }
    }

    /**
     * Takes no arguments, so nothing needs restoring after recreation.
     */
    public static StopTransactionDialogFragment newInstance() {
        return new StopTransactionDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_fragment_stop_transaction, container, false);

        mNoButtonFrameLayout = (FrameLayout) layout.findViewById(R.id.confirm_stop_transaction_no_button_frame_layout);
        mYesButtonFrameLayout = (FrameLayout) layout.findViewById(R.id.confirm_stop_transaction_yes_button_frame_layout);

        // The no area calls the negative callback and the yes area the positive one.
        mNoButtonFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onStopTransactionNegativeClick(StopTransactionDialogFragment.this);
            }
        });
        mYesButtonFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onStopTransactionPositiveClick(StopTransactionDialogFragment.this);
            }
        });

        return layout;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature must be removed before content is set, and DialogFragment sets the
        // view from onCreateView only after this method returns.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background lets the layout draw its own surface, and MATCH_PARENT makes
        // the window fill the screen instead of wrapping its content.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        return dialog;
    }

}
