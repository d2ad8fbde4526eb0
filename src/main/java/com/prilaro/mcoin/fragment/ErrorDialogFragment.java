/*
 * Full-screen error dialog whose title and message are string resource ids passed through the
 * fragment arguments. newInstance stores the ids, onCreate reads them back, and onCreateView shows
 * them; the single OK button only dismisses the dialog. Because the ids travel in the arguments
 * bundle, they are still there when the system recreates the fragment.
 */
package com.prilaro.mcoin.fragment;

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
import android.widget.TextView;

import com.prilaro.mcoin.R;

public class ErrorDialogFragment extends DialogFragment {

    public static final String TAG = "ErrorDialogFragment";

    private static final String EXTRA_TITLE_RESOURCE_ID = "com.prilaro.mcoin.extra.TITLE_RESOURCE_ID";

    private static final String EXTRA_MESSAGE_RESOURCE_ID = "com.prilaro.mcoin.extra.MESSAGE_RESOURCE_ID";

    private FrameLayout mOkButtonFrameLayout;

    private int mTitleResourceId;

    private int mMessageResourceId;

    /**
     * Both ids must name string resources, since onCreateView passes them to setText(int), which
     * looks them up.
     */
    public static ErrorDialogFragment newInstance(int titleResourceId, int messageResourceId) {
        ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TITLE_RESOURCE_ID, titleResourceId);
        args.putInt(EXTRA_MESSAGE_RESOURCE_ID, messageResourceId);
        errorDialogFragment.setArguments(args);
        return errorDialogFragment;
    }

    public ErrorDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_error, container, false);
        mOkButtonFrameLayout = (FrameLayout) view.findViewById(R.id.ok_button_frame_layout);
        TextView titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        TextView messageTextView = (TextView) view.findViewById(R.id.message_text_view);
        titleTextView.setText(mTitleResourceId);
        messageTextView.setText(mMessageResourceId);
        mOkButtonFrameLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing is handled here; nothing is reported back to the host.
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the ids are set before the texts are filled; a
        // missing key would read as 0.
        mTitleResourceId = getArguments().getInt(EXTRA_TITLE_RESOURCE_ID);
        mMessageResourceId = getArguments().getInt(EXTRA_MESSAGE_RESOURCE_ID);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No title bar and a transparent background, so the layout's own frame is all that shows,
        // stretched to the full window.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        return dialog;
    }
}
