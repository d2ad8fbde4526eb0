/*
 * Shows a screen where the text typed into a password field is handed to the host activity when
 * the send frame is tapped, above a price label built from the current workflow row. The workflow
 * id arrives through the arguments set by newInstance, is read in onCreate, is replaced from saved
 * state in onCreateView and is written back in onSaveInstanceState. onCreateView queries the
 * purchase value and country code for that id and passes them to
 * OperatorCountryMapperUtils.getPrice for the label. onAttach requires the host to implement the
 * listener interface before any tap can reach it.
 */
package com.prilaro.mcoin.fragment.mt;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilaro.mcoin.R;
import com.prilaro.mcoin.fragment.base.CustomAnimationFragment;
import com.prilaro.mcoin.provider.Contract;
import com.prilaro.mcoin.utils.OperatorCountryMapperUtils;

public class MTGetPasswordFragment extends CustomAnimationFragment {
    public static final String TAG = "MTGetPasswordFragment";

    /**
     * Set in onAttach and called from the click handler built in onCreateView, so taps rely on
     * onAttach having run first.
     */
    private OnSendClientPasswordClickListener mCallback;

    /**
     * Row id in the workflow table; becomes 0 if a saved state bundle lacks the key.
     */
    private long mCurrentWorkflowId;

    private TextView mHeaderTextView;
    private TextView mFooterTextView;
    private TextView mPriceTextView;

    /**
     * Receives the field's raw text at tap time, which may be an empty string; nothing here checks
     * it.
     */
    public interface OnSendClientPasswordClickListener {
        public void onSendClientPasswordClick(String clientPassword);
    }

    /**
     * Forward navigation slides in from the right and out to the left, while the pop animations
     * below reverse that motion when going back.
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
            // A host that does not implement the interface fails the cast here, and the exception
            // is rethrown with a message naming the host.
            mCallback = (OnSendClientPasswordClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSendClientPasswordClickListener");
        }
    }

    /**
     * Storing the id in the arguments bundle lets the framework rebuild the fragment with the same
     * id through the no-argument constructor.
     */
    public static MTGetPasswordFragment newInstance(long workflowId) {
        MTGetPasswordFragment fragment = new MTGetPasswordFragment();

        Bundle args = new Bundle();
        args.putLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", workflowId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps its fields across configuration changes, and onCreate is not
        // run again for them.
        setRetainInstance(true);

        // Arguments exist only when the fragment was built through newInstance; getLong yields 0
        // if the key is missing.
        mCurrentWorkflowId = getArguments().getLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mt_get_password, container, false);

        // A saved bundle wins over the argument value read in onCreate.
        if (savedInstanceState != null) {
            mCurrentWorkflowId = savedInstanceState.getLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", 0);
        }

        FrameLayout sendPasswordButtonFrameLayout = (FrameLayout) v.findViewById(R.id.send_client_password_button_frame_layout);
        final EditText passwordEditText = (EditText) v.findViewById(R.id.password_edit_text);
        mPriceTextView = (TextView) v.findViewById(R.id.price_text_view);
        mHeaderTextView = (TextView) v.findViewById(R.id.header_text_view);
        mFooterTextView = (TextView) v.findViewById(R.id.footer_text_view);

        mHeaderTextView.setText(getString(R.string.mcoin_get_password_header));
        mFooterTextView.setText(getString(R.string.mcoin_get_password_footer));

        String purchaseValue = null;
        String countryMcc = null;

        // The id is appended to the workflow content URI, so at most that row is expected;
        // ascending update_timestamp makes the first row the earliest updated if several come
        // back.
        Cursor cursor = getActivity().getContentResolver().query(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId),
                new String[] { "purchase_value", "country_mcc" },
                null, null, "update_timestamp ASC");

        // With no matching row, both values stay null and are still passed on to getPrice.
        if (cursor.moveToFirst()) {
            purchaseValue = cursor.getString(cursor.getColumnIndex("purchase_value"));
            countryMcc = cursor.getString(cursor.getColumnIndex("country_mcc"));
        }

        // The strings were already copied out of the cursor, so closing it here does not affect
        // the label below.
        cursor.close();

        mPriceTextView.setText(OperatorCountryMapperUtils.getPrice(getActivity(), countryMcc, purchaseValue));

        sendPasswordButtonFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when the frame is tapped, not when the view is built, so the
                // latest input is sent; each tap calls the host again.
                mCallback.onSendClientPasswordClick(passwordEditText.getText().toString());
            }
        });

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lets onCreateView restore the id when the view is rebuilt from saved state.
        outState.putLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", mCurrentWorkflowId);
    }
}
