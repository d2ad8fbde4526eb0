/*
 * Shows a loading screen while it opens a transaction on the server for one stored workflow row.
 * On the first resume it reads that row's partner, product, price, operator, client, phone and
 * direction columns through the content resolver and passes them to
 * ApiRequest.requestOpenTransaction. On success it writes the returned transaction ID and a
 * timestamp back into the same row, then reports to the base class; error codes and network
 * failures are reported instead. The started and finished flags, kept by the retained instance and
 * the saved state, stop onResume from sending again once a request is pending or done. onDestroy
 * cancels queued requests tagged ApiRequest.TAG.
 */
package com.prilaro.mcoin.fragment.mt;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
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
import com.prilaro.mcoin.request.response.OpenTransactionMechanicResponseWrapper;

public class MTSendPhoneNumberFragment extends BaseRequestFragment {

    public static final String TAG = MTSendPhoneNumberFragment.class.getSimpleName();

    /**
     * The _id of the workflows row the request reads from and the transaction ID is written to.
     */
    private long mCurrentWorkflowId;
    /**
     * True from the moment the request is queued until either callback runs.
     */
    private boolean mHasRequestStarted;
    /**
     * Set by either callback and never cleared, so no second request follows a completed one.
     */
    private boolean mHasRequestFinished;

    /**
     * The workflow ID is stored in the arguments bundle so it survives framework recreation;
     * onCreate reads it back under the same key.
     */
    public static MTSendPhoneNumberFragment newInstance(long currentWorkflowId) {
        MTSendPhoneNumberFragment fragment = new MTSendPhoneNumberFragment();

        Bundle arguments = new Bundle();
        arguments.putLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", currentWorkflowId);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained object keeps its flags and the listeners of a pending request across
        // configuration changes, so a rotation neither loses the response nor resends.
        setRetainInstance(true);

        // getLong yields 0 if the key is absent.
        mCurrentWorkflowId = getArguments().getLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_loading, container, false);

        // Restores the flags so a recreated fragment does not send the request again; the workflow
        // ID falls back to 0 if the key is missing. A request in flight is kept only by this same
        // retained instance; one restored after its process died has lost it and sends it again.
        if (savedInstanceState != null) {
            mHasRequestStarted = mHasRequestStarted && savedInstanceState.getBoolean("com.prilaro.mcoin.extra.HAS_REQUEST_STARTED", false);
            mHasRequestFinished = savedInstanceState.getBoolean("com.prilaro.mcoin.extra.HAS_REQUEST_FINISHED", false);
            mCurrentWorkflowId = savedInstanceState.getLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", 0);
        }

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Closes any soft keyboard open over this window; the null check guards getWindowToken.
        if (getView() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }

        // The request is sent only when none is pending and none has completed.
        if (!mHasRequestStarted && !mHasRequestFinished) {
            // Load request arguments from content provider.
            String partnerRoleId = null, partnerPassword = null, countryId = null, operatorId = null, purchaseValue = null, productId = null, clientId = null, destinationPhoneNumber = null;
            // If the row is missing, every value stays null and directionId stays 2, and the
            // request is still sent with them.
            int directionId = 2;

            ContentResolver resolver = getActivity().getContentResolver();
            // The ID is appended to the table URI to address a single row.
            Uri uri = ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId);
            String[] projection = {
                    "partner_role_id",
                    "partner_password",
                    "country_id",
                    "operator_id",
                    "purchase_value",
                    "product_id",
                    "destination_phone_number",
                    "direction_id",
                    "client_id"
            };
            Cursor cursor = resolver.query(uri, projection, null, null, null);

            // Only the first row is read; because _id is the primary key, the ID-filtered query
            // returns at most one.
            if (cursor.moveToFirst()) {
                partnerRoleId = cursor.getString(cursor.getColumnIndex("partner_role_id"));
                partnerPassword = cursor.getString(cursor.getColumnIndex("partner_password"));
                countryId = cursor.getString(cursor.getColumnIndex("country_id"));
                operatorId = cursor.getString(cursor.getColumnIndex("operator_id"));
                purchaseValue = cursor.getString(cursor.getColumnIndex("purchase_value"));
                productId = cursor.getString(cursor.getColumnIndex("product_id"));
                directionId = cursor.getInt(cursor.getColumnIndex("direction_id"));
                clientId = cursor.getString(cursor.getColumnIndex("client_id"));
                destinationPhoneNumber = cursor.getString(cursor.getColumnIndex("destination_phone_number"));
            }

            cursor.close();

            // Only a missing client ID is replaced, by an empty string; the other null values are
            // passed as they are.
            if (clientId == null) {
                clientId = "";
            }

            // This call queues the request; the listeners run later, after onResume has returned.
            ApiRequest.requestOpenTransaction(getActivity(), partnerRoleId, partnerPassword, productId, purchaseValue, clientId, operatorId, destinationPhoneNumber, countryId, String.valueOf(directionId), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The flags change before the response is inspected, so a later onResume sends
                    // nothing whatever the outcome.
                    mHasRequestStarted = false;
                    mHasRequestFinished = true;

                    OpenTransactionMechanicResponseWrapper wrapper = new OpenTransactionMechanicResponseWrapper(response);

                    // A body that carries an error code is reported as a failure, even though the
                    // HTTP call itself succeeded.
                    if (wrapper.hasErrorCode()) {
                        serverRequestEndedWithError(ServerRequestCode.OPEN_TRANSACTION_MECHANIC, wrapper.getErrorCode());
                    } else {
                        // Update workflow entry with transaction ID.
                        String transactionId = wrapper.getTransactionId();
                        ContentValues values = new ContentValues();
                        values.put("transaction_id", transactionId);
                        values.put("update_timestamp", System.currentTimeMillis());
                        // With no selection, Provider.update changes only the row whose _id
                        // matches the appended ID.
                        getActivity().getContentResolver().update(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId), values, null, null);

                        // The raw response string is handed on, not the parsed wrapper.
                        serverRequestEndedWithSuccess(ServerRequestCode.OPEN_TRANSACTION_MECHANIC, response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // This is the same flag change as the success path, so a failed request is not
                    // retried by onResume.
                    mHasRequestStarted = false;
                    mHasRequestFinished = true;

                    serverRequestEndedWithError(ServerRequestCode.OPEN_TRANSACTION_MECHANIC, error);
                }
            });

            // The flag is set after queuing; the callbacks reset it to false when they run later.
            mHasRequestStarted = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // These values are restored in onCreateView when the fragment is recreated.
        savedInstanceState.putBoolean("com.prilaro.mcoin.extra.HAS_REQUEST_STARTED", mHasRequestStarted);
        savedInstanceState.putBoolean("com.prilaro.mcoin.extra.HAS_REQUEST_FINISHED", mHasRequestFinished);
        savedInstanceState.putLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", mCurrentWorkflowId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancel all pending API requests.
        RequestManager requestManager = RequestManager.getInstance(getActivity());
        // Every request in the manager's queue tagged ApiRequest.TAG is cancelled; Volley delivers
        // no callback for a cancelled request.
        requestManager.getRequestQueue().cancelAll(ApiRequest.TAG);
    }

    /**
     * Each of the four transition hooks returns a platform fade: in for the two enter methods, out
     * for the two exit methods.
     */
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

}
