/*
 * Runs a two-step server exchange for one MO purchase behind a loading screen. It opens a
 * transaction with data read from the workflow row and stores the returned transaction id in that
 * row. It then asks for the transaction's status and stores the large account and keyword
 * returned. Each outcome reaches the hosting Activity through the BaseRequestFragment forwarding
 * methods, tagged OPEN_TRANSACTION_MECHANIC or CHECK_STATUS. onResume starts the chain only when
 * the open-transaction flags show it neither running nor done, and onDestroy cancels what is still
 * queued.
 */
package com.prilaro.mcoin.fragment.mo;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.mcoin.R;
import com.prilaro.mcoin.fragment.base.BaseRequestFragment;
import com.prilaro.mcoin.provider.Contract;
import com.prilaro.mcoin.request.ApiRequest;
import com.prilaro.mcoin.request.RequestManager;
import com.prilaro.mcoin.request.ServerRequestCode;
import com.prilaro.mcoin.request.response.GetStatusResponseWrapper;
import com.prilaro.mcoin.request.response.OpenTransactionMechanicResponseWrapper;

/**
 * This <code>Fragment</code> shows a loading view while it opens an MO
 * transaction and then requests its status. The transaction id, large
 * account and keyword are stored in the current workflow and the results
 * are forwarded to the parent <code>Activity</code>.
 * <p/>
 *
 */
public class MOSendMessageFragment extends BaseRequestFragment {
    
    public static final String TAG = MOSendMessageFragment.class.getSimpleName();

    /**
     * Puts the workflow id into the arguments; onCreate reads it back.
     */
    public static MOSendMessageFragment newInstance(long currentWorkflowId) {
        MOSendMessageFragment fragment = new MOSendMessageFragment();

        Bundle arguments = new Bundle();
        arguments.putLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", currentWorkflowId);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * The two open-transaction flags gate onResume: started means the chain is in flight, and
     * finished means an answer or an error came back. The get-status pair is only saved and
     * restored here.
     */
    private boolean mHasOpenTransactionRequestStarted;
    private boolean mHasOpenTransactionRequestFinished;
    private boolean mHasGetStatusRequestStarted;
    private boolean mHasGetStatusRequestFinished;
    private long mCurrentWorkflowId;

    /**
     * Fades in and out in every direction, so entering and going back look the same.
     */
    @Override
    public int getEnterAnimation() {
        return android.R.anim.fade_in;
    }

    @Override
    public int getExitAnimation() {
        return android.R.anim.fade_out;
    }

    @Override
    public int getEnterPopAnimation() {
        return android.R.anim.fade_in;
    }

    @Override
    public int getExitPopAnimation() {
        return android.R.anim.fade_out;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the instance, and with it the request flags and the listeners that point to it,
        // across configuration changes, so a rotation does not restart the requests.
        setRetainInstance(true);
        mCurrentWorkflowId = getArguments().getLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_loading, container, false);

        // Restores the flags, which default to false when absent, and the workflow id, which
        // defaults to 0. A request in flight is kept only by this same retained instance; one
        // restored after its process died has lost it, so the chain is sent again from the start.
        if (savedInstanceState != null) {
            mHasGetStatusRequestStarted = savedInstanceState.getBoolean(
                    "com.prilaro.mcoin.extra.HAS_GET_STATUS_REQUEST_STARTED", false);
            mHasGetStatusRequestFinished = savedInstanceState.getBoolean(
                    "com.prilaro.mcoin.extra.HAS_GET_STATUS_REQUEST_FINISHED", false);
            // Trusts a saved started flag only if this instance's own field is still true. For
            // example, the same retained instance mid-request has the field true and the saved
            // value true, which gives true. A fresh instance after the process died has the field
            // false, which gives false.
            mHasOpenTransactionRequestStarted = mHasOpenTransactionRequestStarted && savedInstanceState.getBoolean(
                    "com.prilaro.mcoin.extra.HAS_OPEN_TRANSACTION_REQUEST_STARTED", false);
            // Keeps a saved finished flag unless the state says started but started was just reset
            // to false. For example, saved finished true with saved started false gives true, so
            // nothing is resent. Saved finished true and saved started true on a fresh instance
            // gives false, so both flags end false and onResume sends the chain again.
            mHasOpenTransactionRequestFinished = savedInstanceState.getBoolean(
                    "com.prilaro.mcoin.extra.HAS_OPEN_TRANSACTION_REQUEST_FINISHED", false)
                    && (mHasOpenTransactionRequestStarted || !savedInstanceState.getBoolean(
                    "com.prilaro.mcoin.extra.HAS_OPEN_TRANSACTION_REQUEST_STARTED", false));
            // Restores the workflow id, which defaults to 0 when absent.
            mCurrentWorkflowId = savedInstanceState.getLong(
                    "com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", 0);
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores all four flags and the id under the keys that onCreateView reads back.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("com.prilaro.mcoin.extra.HAS_GET_STATUS_REQUEST_STARTED",
                mHasGetStatusRequestStarted);
        savedInstanceState.putBoolean("com.prilaro.mcoin.extra.HAS_GET_STATUS_REQUEST_FINISHED",
                mHasGetStatusRequestFinished);
        savedInstanceState.putBoolean("com.prilaro.mcoin.extra.HAS_OPEN_TRANSACTION_REQUEST_STARTED",
                mHasOpenTransactionRequestStarted);
        savedInstanceState.putBoolean(
                "com.prilaro.mcoin.extra.HAS_OPEN_TRANSACTION_REQUEST_FINISHED",
                mHasOpenTransactionRequestFinished);
        savedInstanceState.putLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", mCurrentWorkflowId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends the chain only when it is neither in flight nor done; a later resume, such as
        // coming back from another screen, skips it.
        if (!mHasOpenTransactionRequestStarted && !mHasOpenTransactionRequestFinished) {
            String partnerRoleId = null;
            String partnerPassword = null;
            String productPrice = null;
            String productId = null;
            // Stays "2" only when no workflow row is found; otherwise the row's integer
            // direction_id is turned into text.
            String direction = "2";
            String clientId = null;
            String countryId = null;

            Uri workflowUri = ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI,
                    mCurrentWorkflowId);

            Cursor c = getActivity().getContentResolver().query(workflowUri, new String[] {
                    "partner_role_id", "partner_password",
                    "country_id", "purchase_value",
                    "product_id", "direction_id",
                    "client_id"
            }, null, null, null);

            // Only the first row of the query is read. With no row, every value except the
            // direction stays null.
            if (c.moveToFirst()) {
                partnerRoleId = c.getString(c.getColumnIndex("partner_role_id"));
                partnerPassword = c.getString(c
                        .getColumnIndex("partner_password"));
                countryId = c.getString(c.getColumnIndex("country_id"));
                productPrice = c.getString(c.getColumnIndex("purchase_value"));
                productId = c.getString(c.getColumnIndex("product_id"));
                direction = String.valueOf(c.getInt(c
                        .getColumnIndex("direction_id")));
                clientId = c.getString(c.getColumnIndex("client_id"));
            }

            c.close();

            // These final copies let the nested status listener send the same credentials,
            // direction and country with the second request.
            final String finalPartnerRoleId = partnerRoleId;
            final String finalPartnerPassword = partnerPassword;
            final String finalDirection = direction;
            final String finalCountryId = countryId;
            // A missing clientId is sent as an empty string; the other values go as read, possibly
            // null.
            ApiRequest.requestOpenTransaction(
                    getActivity(),
                    partnerRoleId,
                    partnerPassword,
                    productId,
                    productPrice,
                    clientId == null ? "" : clientId,
                    countryId,
                    direction,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Marks the open step as answered before parsing, whatever the result.
                            mHasOpenTransactionRequestStarted = false;
                            mHasOpenTransactionRequestFinished = true;

                            OpenTransactionMechanicResponseWrapper parser = new OpenTransactionMechanicResponseWrapper(
                                    response);
                            // A server error code ends the chain here and reaches the Activity as
                            // an ApiResponseErrorCode; no status request is made.
                            if (parser.hasErrorCode()) {
                                serverRequestEndedWithError(
                                        ServerRequestCode.OPEN_TRANSACTION_MECHANIC,
                                        parser.getErrorCode());
                            } else {
                                // Saves the new transaction id on the workflow row and stamps
                                // update_timestamp before the status request is sent with that id.
                                String transactionId = parser.getTransactionId();
                                ContentValues values = new ContentValues();
                                values.put("transaction_id", transactionId);
                                values.put("update_timestamp",
                                        System.currentTimeMillis());

                                getActivity().getContentResolver().update(
                                        ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI,
                                                mCurrentWorkflowId), values,
                                        null, null);

                                ApiRequest.requestStatus(
                                        getActivity(),
                                        finalPartnerRoleId,
                                        finalPartnerPassword,
                                        finalDirection,
                                        transactionId,
                                        finalCountryId,
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                // The status answer updates only the
                                                // open-transaction flags; finished stays true, so a
                                                // later resume does not resend.
                                                mHasOpenTransactionRequestStarted = false;
                                                mHasOpenTransactionRequestFinished = true;

                                                GetStatusResponseWrapper parser = new GetStatusResponseWrapper(
                                                        response,
                                                        GetStatusResponseWrapper.BillingType.MO);
                                                // An error code here is reported under CHECK_STATUS.
                                                // Otherwise large_account and keyword go into the
                                                // workflow row, and the raw response is forwarded as
                                                // success.
                                                if (parser.hasErrorCode()) {
                                                    serverRequestEndedWithError(
                                                            ServerRequestCode.CHECK_STATUS,
                                                            parser.getErrorCode());
                                                } else {
                                                    ContentValues values = new ContentValues();
                                                    values.put(
                                                            "large_account",
                                                            parser.getLargeAccount());
                                                    values.put("update_timestamp",
                                                            System.currentTimeMillis());
                                                    values.put("keyword",
                                                            parser.getKeyword());

                                                    getActivity().getContentResolver()
                                                            .update(ContentUris.withAppendedId(
                                                                    Contract.Workflow.CONTENT_URI,
                                                                    mCurrentWorkflowId), values, null,
                                                                    null);

                                                    serverRequestEndedWithSuccess(
                                                            ServerRequestCode.CHECK_STATUS,
                                                            response);
                                                }
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // A transport failure of the status request reaches
                                                // the Activity as a VolleyError under CHECK_STATUS.
                                                mHasOpenTransactionRequestStarted = false;
                                                mHasOpenTransactionRequestFinished = true;

                                                serverRequestEndedWithError(
                                                        ServerRequestCode.CHECK_STATUS, error);
                                            }
                                        }
                                        );
                                // Set after the status request is sent: with started and finished
                                // both true, the chain counts as in flight until a status listener
                                // resets started.
                                mHasOpenTransactionRequestStarted = true;
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A transport failure of the open request ends the chain and is
                            // forwarded as a VolleyError under OPEN_TRANSACTION_MECHANIC.
                            mHasOpenTransactionRequestStarted = false;
                            mHasOpenTransactionRequestFinished = true;

                            serverRequestEndedWithError(
                                    ServerRequestCode.OPEN_TRANSACTION_MECHANIC,
                                    error);
                        }
                    });
            // Marks the chain as in flight right after sending, so a resume before the answer
            // arrives does not send a second request.
            mHasOpenTransactionRequestStarted = true;
        }
    }

    /**
     * Because the instance is retained, this runs when the fragment is really removed, not on
     * rotation. Cancelling the queued requests tagged ApiRequest.TAG stops their listeners from
     * being delivered after that.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancel the API requests still pending in the queue
        RequestManager.getInstance(getActivity()).getRequestQueue()
                .cancelAll(ApiRequest.TAG);
    }
}
