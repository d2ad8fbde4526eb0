/*
 * Full-screen, untitled, transparent-backed dialog that asks the user to confirm a payment and
 * forwards the yes or no tap to the host activity. The activity must implement
 * ConfirmPaymentOnClickListener; onAttach stores it, and the click handlers wired in onCreateView
 * call it with this fragment. Neither button dismisses the dialog here, so closing it is left to
 * the listener.
 */
package com.prilaro.mcoin.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;

import com.prilaro.mcoin.R;

public class ConfirmPaymentDialogFragment extends DialogFragment {

    public static final String TAG = "ConfirmPaymentDialogFragment";

    private FrameLayout mYesButtonFrameLayout;

    private FrameLayout mNoButtonFrameLayout;

    /**
     * Set in onAttach from the host activity; the fragment lifecycle attaches before it creates
     * the view, so the click handlers always find it set.
     */
    private ConfirmPaymentOnClickListener mListener;

    public static ConfirmPaymentDialogFragment newInstance() {
        ConfirmPaymentDialogFragment confirmPaymentDialogFragment = new ConfirmPaymentDialogFragment();
        return confirmPaymentDialogFragment;
    }

    public ConfirmPaymentDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_confirm_payment, container, false);
        mNoButtonFrameLayout = (FrameLayout) view.findViewById(R.id.confirm_payment_no_button_frame_layout);
        mYesButtonFrameLayout = (FrameLayout) view.findViewById(R.id.confirm_payment_yes_button_frame_layout);
        mNoButtonFrameLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes this fragment so the listener can act on this dialog, such as dismissing
                // it.
                mListener.onNegativeClick(ConfirmPaymentDialogFragment.this);
            }
        });
        mYesButtonFrameLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onPositiveClick(ConfirmPaymentDialogFragment.this);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (ConfirmPaymentOnClickListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's name so a host without the interface fails at attach
            // time, not at the first click.
            throw new ClassCastException(activity.toString() + " must implement ConfirmPaymentOnClickListener");
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with no title bar and a transparent background, so only the inflated
        // layout shows, sized to fill the whole window.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        return dialog;
    }

    public interface ConfirmPaymentOnClickListener {
        public void onPositiveClick(DialogFragment dialog);

        public void onNegativeClick(DialogFragment dialog);
    }
}
