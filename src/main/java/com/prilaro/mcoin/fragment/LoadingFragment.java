/*
 * Runs the two server calls a workflow needs and reports each outcome to the base request
 * fragment. onResume reads partner credentials, product, country, value and operator from the
 * workflow row and requests price points; on success it finds the price point for the row's value,
 * country and operator, or failing that one valued "0", writes its large account to the row, then
 * requests the transaction mechanic check. Every outcome ends in serverRequestEndedWithSuccess or
 * serverRequestEndedWithError with its ServerRequestCode. Four started/finished flags, held by the
 * retained instance and saved in its state, keep the chain from being sent twice.
 */
package com.prilaro.mcoin.fragment;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.prilaro.mcoin.R;
import com.prilaro.mcoin.fragment.base.BaseRequestFragment;
import com.prilaro.mcoin.provider.Contract;
import com.prilaro.mcoin.request.ApiRequest;
import com.prilaro.mcoin.request.RequestManager;
import com.prilaro.mcoin.request.ServerRequestCode;
import com.prilaro.mcoin.request.response.ApiResponseErrorCode;
import com.prilaro.mcoin.request.response.GetPricePointsResponseWrapper;
import com.prilaro.mcoin.request.response.GetPricePointsResponseWrapper.PricePoint;
import com.prilaro.mcoin.request.response.ResponseWrapper;
import com.prilaro.mcoin.request.response.TransactionMechanicResponseWrapper;

import java.util.List;

public class LoadingFragment extends BaseRequestFragment {

    public static final String TAG = "LoadingFragment";

    /**
     * Started is true from sending until a listener runs; finished is set by either the success or
     * the error listener.
     */
    private boolean mHasPricePointsRequestStarted;

    private boolean mHasPricePointsRequestFinished;

    private boolean mHasTransactionMechanicRequestStarted;

    private boolean mHasTransactionMechanicRequestFinished;

    /**
     * Row id in Contract.Workflow; every query and update here targets that one row.
     */
    private long mCurrentWorkflowId;

    public static LoadingFragment newInstance(long currentWorkflowId) {
        LoadingFragment loadingFragment = new LoadingFragment();
        Bundle args = new Bundle();
        args.putLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", currentWorkflowId);
        loadingFragment.setArguments(args);
        return loadingFragment;
    }

    public LoadingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the flags and the pending listeners when the activity is
        // recreated, and onCreate is not called again for it.
        setRetainInstance(true);
        mCurrentWorkflowId = getArguments().getLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loading, container, false);
        // Restores progress flags so a recreated fragment does not restart a request that already
        // finished. A request in flight is kept only by this same retained instance; one restored
        // after its process died has lost it, so the chain starts again from the price points.
        if (savedInstanceState != null) {
            mHasPricePointsRequestStarted = mHasPricePointsRequestStarted && savedInstanceState.getBoolean("com.prilaro.mcoin.extra.HAS_PRICE_POINTS_REQUEST_STARTED", false);
            mHasPricePointsRequestFinished = savedInstanceState.getBoolean("com.prilaro.mcoin.extra.HAS_PRICE_POINTS_REQUEST_FINISHED", false)
                    && (mHasTransactionMechanicRequestStarted || !savedInstanceState.getBoolean("com.prilaro.mcoin.extra.HAS_TRANSACTION_MECHANIC_REQUEST_STARTED", false));
            mHasTransactionMechanicRequestStarted = mHasTransactionMechanicRequestStarted && savedInstanceState.getBoolean("com.prilaro.mcoin.extra.HAS_TRANSACTION_MECHANIC_REQUEST_STARTED", false);
            mHasTransactionMechanicRequestFinished = savedInstanceState.getBoolean("com.prilaro.mcoin.extra.HAS_TRANSACTION_MECHANIC_REQUEST_FINISHED", false);
            mCurrentWorkflowId = savedInstanceState.getLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", 0l);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the chain only if price points were neither sent nor answered, so every later
        // resume of this instance, after success or error, does nothing.
        if (!mHasPricePointsRequestStarted && !mHasPricePointsRequestFinished) {
            String partnerRoleId = null;
            String partnerPassword = null;
            String productId = null;
            String countryCode = null;
            String purchaseValue = null;
            String operatorId = null;
            // With no row, all six values stay null and are passed on as such.
            Cursor c = getActivity().getContentResolver().query(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId), new String[]{
                    "partner_role_id", "partner_password",
                    "country_id", "purchase_value",
                    "product_id", "operator_id",}, null, null, null);
            if (c.moveToFirst()) {
                partnerRoleId = c.getString(c.getColumnIndex("partner_role_id"));
                partnerPassword = c.getString(c.getColumnIndex("partner_password"));
                countryCode = c.getString(c.getColumnIndex("country_id"));
                purchaseValue = c.getString(c.getColumnIndex("purchase_value"));
                productId = c.getString(c.getColumnIndex("product_id"));
                operatorId = c.getString(c.getColumnIndex("operator_id"));
            }
            c.close();
            // Final copies let the nested transaction mechanic request reuse the credentials and
            // product id read here.
            final String finalPartnerRoleId = partnerRoleId;
            final String finalPartnerPassword = partnerPassword;
            final String finalProductId = productId;
            ApiRequest.requestPricePoints(getActivity(), partnerRoleId, partnerPassword, "1", countryCode, new Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // Flags change before the response is parsed, so an error code or a missing
                    // match still counts as a finished request.
                    mHasPricePointsRequestStarted = false;
                    mHasPricePointsRequestFinished = true;
                    GetPricePointsResponseWrapper getPricePointsResponseWrapper = new GetPricePointsResponseWrapper(response);
                    if (getPricePointsResponseWrapper.hasErrorCode()) {
                        serverRequestEndedWithError(ServerRequestCode.GET_PRICE_POINTS, getPricePointsResponseWrapper.getErrorCode());
                    } else {
                        String purchaseValue = null;
                        String operatorId = null;
                        String countryId = null;

                        // Value, operator and country are read again from the row at response
                        // time, not taken from the query made before sending.
                        Cursor c = getActivity().getContentResolver().query(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId), new String[]{"purchase_value",
                                "operator_id", "country_id"}, null, null, null);
                        if (c.moveToNext()) {
                            purchaseValue = c.getString(c.getColumnIndex("purchase_value"));
                            operatorId = c.getString(c.getColumnIndex("operator_id"));
                            countryId = c.getString(c.getColumnIndex("country_id"));
                        }
                        c.close();

                        // Exact match first: a row valued "5" uses a price point priced "5" for
                        // the same country and operator, and only if none exists is a "0"-priced
                        // one tried; the || skips the second search once the first has matched.
                        boolean hasLargeAccount = findAndUpdateLargeAccount(purchaseValue, operatorId, countryId, getPricePointsResponseWrapper.getPricePoints());
                        if (hasLargeAccount || findAndUpdateLargeAccount("0", operatorId, countryId, getPricePointsResponseWrapper.getPricePoints())) {
                            // The row's own purchase value is sent even when the match came from
                            // the "0" price point.
                            ApiRequest.requestCheckTransactionMechanic(getActivity(), finalPartnerRoleId, finalPartnerPassword, finalProductId, purchaseValue, operatorId, countryId, new Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // Marks the mechanic check done before its outcome is
                                    // reported, the same order as the price points step.
                                    mHasTransactionMechanicRequestStarted = false;
                                    mHasTransactionMechanicRequestFinished = true;
                                    ResponseWrapper responseWrapper = new TransactionMechanicResponseWrapper(response);
                                    if (responseWrapper.hasErrorCode()) {
                                        serverRequestEndedWithError(ServerRequestCode.CHECK_TRANSACTION_MECHANIC, responseWrapper.getErrorCode());
                                    } else {
                                        // Success hands the raw response string to the base class.
                                        serverRequestEndedWithSuccess(ServerRequestCode.CHECK_TRANSACTION_MECHANIC, response);
                                    }
                                }
                            }, new ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    mHasTransactionMechanicRequestStarted = false;
                                    mHasTransactionMechanicRequestFinished = true;
                                    serverRequestEndedWithError(ServerRequestCode.CHECK_TRANSACTION_MECHANIC, error);
                                }
                            });
                            // Only read when state is saved and restored; onResume guards on the
                            // price points flags alone.
                            mHasTransactionMechanicRequestStarted = true;
                        } else {
                            // No price point matched either way, so the price points step fails
                            // with INVALID_PRODUCT_ID and no mechanic check is sent.
                            serverRequestEndedWithError(ServerRequestCode.GET_PRICE_POINTS, ApiResponseErrorCode.INVALID_PRODUCT_ID);
                        }
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley errors also mark the step finished, so a later onResume does not
                    // resend it.
                    mHasPricePointsRequestStarted = false;
                    mHasPricePointsRequestFinished = true;
                    serverRequestEndedWithError(ServerRequestCode.GET_PRICE_POINTS, error);
                }
            });
            // Set after queueing; the listeners clear it when the answer arrives.
            mHasPricePointsRequestStarted = true;
        }
    }

    /**
     * Scans in list order and stops at the first point whose price value, country and operator all
     * equal the given strings, storing its large account and the current time in the workflow row.
     * Returns false and changes nothing for an empty list or no match.
     */
    private boolean findAndUpdateLargeAccount(String purchaseValue, String operatorId, String countryId, List<PricePoint> pricePoints) {
        for (PricePoint pricePoint : pricePoints) {
            if (pricePoint.getPriceValue().equals(purchaseValue) && pricePoint.getCountryId().equals(countryId) && pricePoint.getOperatorId().equals(operatorId)) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("large_account", pricePoint.getLargeAccount());
                contentValues.put("update_timestamp", System.currentTimeMillis());
                getActivity().getContentResolver().update(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId), contentValues, null, null);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves all four flags and the row id; onCreateView reads them back when the fragment is
        // restored.
        super.onSaveInstanceState(outState);
        outState.putBoolean("com.prilaro.mcoin.extra.HAS_PRICE_POINTS_REQUEST_FINISHED", mHasPricePointsRequestFinished);
        outState.putBoolean("com.prilaro.mcoin.extra.HAS_PRICE_POINTS_REQUEST_STARTED", mHasPricePointsRequestStarted);
        outState.putBoolean("com.prilaro.mcoin.extra.HAS_TRANSACTION_MECHANIC_REQUEST_FINISHED", mHasTransactionMechanicRequestFinished);
        outState.putBoolean("com.prilaro.mcoin.extra.HAS_TRANSACTION_MECHANIC_REQUEST_STARTED", mHasTransactionMechanicRequestStarted);
        outState.putLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", mCurrentWorkflowId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels all queued requests carrying ApiRequest.TAG, not only this fragment's, so
        // neither step's listener runs after the fragment is gone.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ApiRequest.TAG);
    }

    /**
     * Fades in and out in both directions, in contrast to the shake used by the error screen.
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
