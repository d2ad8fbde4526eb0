/*
 * Shows a loading layout while it sends a client password validation request built from five
 * columns of the current workflow row. The result goes to BaseRequestFragment through
 * serverRequestEndedWithSuccess or serverRequestEndedWithError under CHECK_CLIENT_PASSWORD. Two
 * flags gate sending: onResume sends only when neither is set, the started flag is set once the
 * call is made, and either callback clears it and sets the finished flag. Both flags and the
 * workflow id are saved and restored across view recreation, and onDestroy cancels every queued
 * request tagged ApiRequest.TAG.
 */
package com.prilaro.mcoin.fragment.mt;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.mcoin.R;
import com.prilaro.mcoin.fragment.base.BaseRequestFragment;
import com.prilaro.mcoin.provider.Contract;
import com.prilaro.mcoin.request.ApiRequest;
import com.prilaro.mcoin.request.RequestManager;
import com.prilaro.mcoin.request.ServerRequestCode;
import com.prilaro.mcoin.request.response.CheckClientPasswordResponseWrapper;

public class MTSendPasswordFragment extends BaseRequestFragment {
    public static final String TAG = "MTSendPasswordFragment";

    /**
     * True from the moment the request is made until a callback runs; the retained instance keeps
     * it across rotation.
     */
    private boolean mHasRequestStarted;
    /**
     * Once set, this instance never sends the request again.
     */
    private boolean mHasRequestFinished;
    private long mCurrentWorkflowId;

    @Override
    public int getEnterAnimation() {
        return android.R.anim.fade_in;
    }

    @Override
    public int getEnterPopAnimation() {
        return android.R.anim.fade_in;
    }

    @Override
    public int getExitAnimation() {
        return android.R.anim.fade_out;
    }

    @Override
    public int getExitPopAnimation() {
        return android.R.anim.fade_out;
    }

    /**
     * Keeping the id in the arguments bundle lets the framework recreate the fragment with it.
     */
    public static MTSendPasswordFragment newInstance(long workflowId) {
        MTSendPasswordFragment fragment = new MTSendPasswordFragment();

        Bundle args = new Bundle();
        args.putLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", workflowId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is kept across configuration changes,
        // so onCreate / onDestroy are not triggered when you rotate, for example
        setRetainInstance(true);

        mCurrentWorkflowId = getArguments().getLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_loading, container, false);

        // A request in flight is kept only by this same retained instance; one restored after its
        // process died has lost it, so it sends the request again.
        if (savedInstanceState != null) {
            mHasRequestStarted = mHasRequestStarted && savedInstanceState.getBoolean("com.prilaro.mcoin.extra.HAS_REQUEST_STARTED", false);
            // Taken from saved state alone, so a result that arrived before the process died is
            // not requested a second time.
            mHasRequestFinished = savedInstanceState.getBoolean("com.prilaro.mcoin.extra.HAS_REQUEST_FINISHED", false);
            mCurrentWorkflowId = savedInstanceState.getLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", 0);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // hide keyboard, if displayed
        if (getView() != null) {
            // Uses the window token of the fragment's root view, which is why the call is guarded
            // by the null check above.
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }

        // Both flags are restored from saved state, so a recreated view does not send the request
        // twice while it is in flight or after it finished.
        if (!mHasRequestStarted && !mHasRequestFinished) {
            String partnerRoleId = null;
            String partnerPassword = null;
            String clientPassword = null;
            String transactionId = null;
            String countryId = null;

            // No sort order is given; only the first returned row is read.
            Cursor cursor = getActivity().getContentResolver().query(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId),
                    new String[] { "partner_role_id", "partner_password",
                            "client_password", "transaction_id", "country_id" },
                    null, null, null);

            // With no matching row, all five values stay null and are passed to the request
            // unchanged.
            if (cursor.moveToFirst()) {
                partnerRoleId = cursor.getString(cursor.getColumnIndex("partner_role_id"));
                partnerPassword = cursor.getString(cursor.getColumnIndex("partner_password"));
                clientPassword = cursor.getString(cursor.getColumnIndex("client_password"));
                transactionId = cursor.getString(cursor.getColumnIndex("transaction_id"));
                countryId = cursor.getString(cursor.getColumnIndex("country_id"));
            }

            cursor.close();

            ApiRequest.requestValidateClientPassword(getActivity(), partnerRoleId, partnerPassword,
                    clientPassword, transactionId, countryId,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // Both flags change before the result is reported, so a later onResume
                            // does not resend.
                            mHasRequestStarted = false;
                            mHasRequestFinished = true;

                            // A reply the server delivered can still carry an error code; the
                            // wrapper parses it from the raw text.
                            CheckClientPasswordResponseWrapper responseWrapper = new CheckClientPasswordResponseWrapper(response);

                            if (responseWrapper.hasErrorCode()) {
                                // Reported as a failure with the parsed code; only a reply without
                                // one counts as success, and the raw text is passed on.
                                serverRequestEndedWithError(ServerRequestCode.CHECK_CLIENT_PASSWORD, responseWrapper.getErrorCode());
                            } else {
                                serverRequestEndedWithSuccess(ServerRequestCode.CHECK_CLIENT_PASSWORD, response);
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley reports transport or HTTP failures here; they are passed on with the
                    // VolleyError object rather than a parsed code.
                    mHasRequestStarted = false;
                    mHasRequestFinished = true;

                    serverRequestEndedWithError(ServerRequestCode.CHECK_CLIENT_PASSWORD, error);
                }
            });

            // Volley delivers callbacks later on the main thread, so this flag is set before
            // either callback can clear it.
            mHasRequestStarted = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreateView; the started flag is combined with the live field there, and
        // the finished flag is used directly.
        outState.putBoolean("com.prilaro.mcoin.extra.HAS_REQUEST_STARTED", mHasRequestStarted);
        outState.putBoolean("com.prilaro.mcoin.extra.HAS_REQUEST_FINISHED", mHasRequestFinished);
        outState.putLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", mCurrentWorkflowId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // As a retained fragment, this runs only when the fragment is really destroyed, not on
        // rotation; cancelling by tag stops every queued request carrying ApiRequest.TAG, not only
        // this one.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ApiRequest.TAG);
    }
}
