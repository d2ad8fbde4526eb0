/*
 * Runs a purchase flow inside one activity: it inserts a workflow row through a content provider,
 * then swaps fragments in one container as each step's callback arrives. The row id in
 * mCurrentWorkflowId is shared by every step: each handler writes its input to that row and hands
 * only the id to the next fragment. Server responses choose the branch. Direction 1 leads through
 * phone number, password and processing screens, while direction 0 leads to message sending, whose
 * outcome arrives as local broadcasts. The activity finishes with a result code, adding the
 * transaction id on timeout or cancel, and callers build the launch intent with Builder.
 */
package com.prilaro.mcoin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import com.android.volley.VolleyError;
import com.prilaro.mcoin.R;
import com.prilaro.mcoin.fragment.ConfirmPaymentDialogFragment;
import com.prilaro.mcoin.fragment.ErrorDialogFragment;
import com.prilaro.mcoin.fragment.ErrorFragment;
import com.prilaro.mcoin.fragment.LoadingFragment;
import com.prilaro.mcoin.fragment.ProcessingFragment;
import com.prilaro.mcoin.fragment.StopProcessingDialogFragment;
import com.prilaro.mcoin.fragment.base.BaseRequestFragment;
import com.prilaro.mcoin.fragment.base.CustomAnimationFragment;
import com.prilaro.mcoin.fragment.mo.MOProductDescriptionFragment;
import com.prilaro.mcoin.fragment.mo.MOSendMessageFragment;
import com.prilaro.mcoin.fragment.mt.MTGetPasswordFragment;
import com.prilaro.mcoin.fragment.mt.MTGetPhoneNumberFragment;
import com.prilaro.mcoin.fragment.mt.MTProductDescriptionFragment;
import com.prilaro.mcoin.fragment.mt.MTSendPasswordFragment;
import com.prilaro.mcoin.fragment.mt.MTSendPhoneNumberFragment;
import com.prilaro.mcoin.fragment.mt.StopTransactionDialogFragment;
import com.prilaro.mcoin.provider.Contract;
import com.prilaro.mcoin.request.ServerRequestCode;
import com.prilaro.mcoin.request.response.ApiResponseErrorCode;
import com.prilaro.mcoin.request.response.CheckClientPasswordResponseWrapper;
import com.prilaro.mcoin.request.response.GetStatusResponseWrapper;
import com.prilaro.mcoin.request.response.TransactionMechanicResponseWrapper;
import com.prilaro.mcoin.service.CheckTextMessageDeliveryIntentService;
import com.prilaro.mcoin.utils.FragmentTransactionUtils;
import com.prilaro.mcoin.utils.NetworkUtils;
import com.prilaro.mcoin.utils.OperatorCountryMapperUtils;
import com.prilaro.mcoin.utils.TelephonyUtils;

/**
 * Implements each fragment's and dialog's listener, so every screen reports back here and only
 * this activity decides which fragment replaces the current one in R.id.fragment_container.
 */
public class MCoinActivity extends FragmentActivity implements BaseRequestFragment.OnServerRequestListener,
        MTProductDescriptionFragment.OnBuyProductListener, MOProductDescriptionFragment.OnBuyProductListener,
        MTGetPhoneNumberFragment.OnSendDestinationPhoneNumberClickListener,
        MTGetPasswordFragment.OnSendClientPasswordClickListener, ConfirmPaymentDialogFragment.ConfirmPaymentOnClickListener,
        ErrorFragment.OnRetryListener, ProcessingFragment.DoneButtonOnClickListener,
        StopTransactionDialogFragment.StopTransactionOnClickListener,
        StopProcessingDialogFragment.StopProcessingOnClickListener {

    private static final String TAG = "MCoinActivity";

    public final static int REQUEST_CODE = 1;
    /**
     * Result codes set on finish next to Activity.RESULT_OK; both of these also carry
     * EXTRA_TRANSACTION_ID read from the workflow row.
     */
    public final static int RESULT_CANCELLED_ON_PROCESSING = 2;
    public final static int RESULT_TIMEOUT_ON_PROCESSING = 3;
    public final static String EXTRA_TRANSACTION_ID = "com.prilaro.mcoin.extra.TRANSACTION_ID";

    /**
     * Id of the workflow row inserted in onCreate; every query, update and fragment in this class
     * targets it, and it survives recreation through onSaveInstanceState and
     * onRestoreInstanceState.
     */
    private long mCurrentWorkflowId;

    /**
     * Reached only through Builder.build; the extra keys here must match the ones onCreate reads
     * back, and description and client id stay null when the builder's setters were not called.
     */
    private static Intent newIntent(Context context, String productId, String partnerRoleId, String partnerPassword,
                                    String productDescription, String productName, String purchaseValue, String clientId) {

        Intent intent = new Intent(context, MCoinActivity.class);
        intent.putExtra("com.prilaro.mcoin.extra.PRODUCT_ID", productId);
        intent.putExtra("com.prilaro.mcoin.extra.PARTNER_ROLE_ID", partnerRoleId);
        intent.putExtra("com.prilaro.mcoin.extra.PARTNER_PASSWORD", partnerPassword);
        intent.putExtra("com.prilaro.mcoin.extra.PRODUCT_DESCRIPTION", productDescription);
        intent.putExtra("com.prilaro.mcoin.extra.PRODUCT_NAME", productName);
        intent.putExtra("com.prilaro.mcoin.extra.PURCHASE_VALUE", purchaseValue);
        intent.putExtra("com.prilaro.mcoin.extra.CLIENT_ID", clientId);

        return intent;
    }

    /**
     * The MO path goes straight to the confirm dialog without a network check; the check happens
     * in onPositiveClick before anything is sent.
     */
    @Override
    public void onMOBuyProductButtonClicked() {
        FragmentManager manager = getSupportFragmentManager();
        ConfirmPaymentDialogFragment fragment = ConfirmPaymentDialogFragment.newInstance();
        fragment.show(manager, ConfirmPaymentDialogFragment.TAG);
    }

    @Override
    public void onMTBuyProductButtonClicked() {
        if (!checkNetworkConnection()) {
            return;
        }

        FragmentTransactionUtils.slideToHierarchy(this, R.id.fragment_container,
                MTGetPhoneNumberFragment.newInstance(mCurrentWorkflowId), true, false);
    }

    /**
     * Called from the phone number screen; offline, the error dialog shows and nothing is saved or
     * changed.
     */
    @Override
    public void onSendDestinationPhoneNumberClick(String phoneNumber) {
        if (!checkNetworkConnection()) {
            return;
        }

        // Save phone number in database:
        ContentValues values = new ContentValues();
        // The next fragment is handed just the workflow id, so the number is written to the row
        // before the screen changes.
        values.put("destination_phone_number", phoneNumber);
        values.put("update_timestamp", System.currentTimeMillis());
        getContentResolver().update(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId),
                values, null, null);

        FragmentTransactionUtils.fadeToHierarchy(
                this, R.id.fragment_container, MTSendPhoneNumberFragment.newInstance(mCurrentWorkflowId));
    }

    @Override
    public void onRetry(long workflowId) {
        // Goes through this class's onBackPressed override, so the error screen on top is popped
        // first.
        onBackPressed();
        // An error on the first (loading) step leaves no screen beneath it: load the workflow again.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // isRemoving covers the error fragment still being found in the container while it is on
        // its way out; in both cases loading restarts with the id the error screen reported.
        if (fragment == null || fragment.isRemoving()) {
            FragmentTransactionUtils.fadeToHierarchy(this, R.id.fragment_container, LoadingFragment.newInstance(workflowId));
        }
    }

    @Override
    public void onSendClientPasswordClick(String clientPassword) {
        if (!checkNetworkConnection()) {
            return;
        }

        // Save client password in database:
        ContentValues values = new ContentValues();
        // Stored before the confirm dialog; after confirmation, onPositiveClick shows
        // MTSendPasswordFragment, which receives only the workflow id.
        values.put("client_password", clientPassword);
        values.put("update_timestamp", System.currentTimeMillis());
        getContentResolver().update(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId),
                values, null, null);

        FragmentManager manager = getSupportFragmentManager();
        ConfirmPaymentDialogFragment fragment = ConfirmPaymentDialogFragment.newInstance();
        fragment.show(manager, ConfirmPaymentDialogFragment.TAG);
    }

    /**
     * Returns false and shows an error dialog when no network is available; callers return at
     * once, so the current screen and the row stay unchanged.
     */
    private boolean checkNetworkConnection() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            FragmentManager manager = getSupportFragmentManager();
            DialogFragment fragment = ErrorDialogFragment.newInstance(R.string.mcoin_error_header,
                    R.string.mcoin_no_internet_connection);
            fragment.show(manager, ErrorDialogFragment.TAG);

            return false;
        }

        return true;
    }

    @Override
    public void onPositiveClick(DialogFragment dialog) {
        // Checked before dismiss, so offline the confirm dialog stays open under the error dialog
        // and the user can try again.
        if (!checkNetworkConnection()) {
            return;
        }

        dialog.dismiss();

        // Get the direction id (ex. MT or MO):
        Cursor cursor = getContentResolver().query(
                ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId), new String[] {"direction_id"},
                null, null, null);
        int directionId;
        if (cursor.moveToFirst()) {
            directionId = cursor.getInt(cursor.getColumnIndex("direction_id"));
        } else {
            // No row found gives 2, which matches neither case below, so the dialog closes and the
            // current screen stays.
            directionId = 2;

        }
        cursor.close();

        // Depending on the direction id, start the appropriate fragment (1 = MT, 0 = MO):
        switch (directionId) {
            // direction_id was written in onServerRequestEndedWithSuccess for
            // CHECK_TRANSACTION_MECHANIC; for example 1 there leads here to the password sending
            // step.
            case 1:
                FragmentTransactionUtils.fadeToHierarchy(
                        this, R.id.fragment_container, MTSendPasswordFragment.newInstance(mCurrentWorkflowId));
                break;
            case 0:
                FragmentTransactionUtils.fadeToHierarchy(
                        this, R.id.fragment_container, MOSendMessageFragment.newInstance(mCurrentWorkflowId));
                break;
        }
    }

    @Override
    public void onNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    /**
     * Ends the flow from the processing screen. Success returns RESULT_OK; failure returns
     * RESULT_TIMEOUT_ON_PROCESSING plus the transaction id, which stays null if the row is
     * missing.
     */
    @Override
    public void onDoneButtonClick(boolean wasTransactionSuccessful) {
        // Get the transaction id:
        Cursor cursor = getContentResolver().query(
                ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId), new String[] {"transaction_id"},
                null, null, null);
        String transactionId = null;
        if (cursor.moveToFirst()) {
            transactionId = cursor.getString(cursor.getColumnIndex("transaction_id"));
        }
        cursor.close();

        // The launch intent is reused as result data, so the launch extras go back to the caller
        // along with any transaction id.
        Intent intent = getIntent();
        if (wasTransactionSuccessful) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            intent.putExtra(EXTRA_TRANSACTION_ID, transactionId);
            setResult(MCoinActivity.RESULT_TIMEOUT_ON_PROCESSING, intent);
        }

        finish();
    }

    /**
     * This dialog is shown from onBackPressed while MTGetPasswordFragment is current; calling the
     * override again would show the same dialog instead of leaving the screen.
     */
    @Override
    public void onStopTransactionPositiveClick(DialogFragment dialog) {
        dialog.dismiss();
        super.onBackPressed(); // We don't want to trigger our custom implementation here, so we call super
    }

    @Override
    public void onStopTransactionNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    /**
     * Finishes with RESULT_CANCELLED_ON_PROCESSING only when the row is found; otherwise no result
     * is set and the activity stays open.
     */
    @Override
    public void onStopProcessingPositiveClick(DialogFragment dialog) {
        // User pressed yes, close activity and say we cancelled the transaction:

        // Get the transaction id:
        Cursor cursor = getContentResolver().query(
                ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId), new String[] {"transaction_id"},
                null, null, null);
        if (cursor.moveToFirst()) {
            String transactionId = cursor.getString(cursor.getColumnIndex("transaction_id"));
            Intent intent = getIntent();
            intent.putExtra(EXTRA_TRANSACTION_ID, transactionId);
            setResult(MCoinActivity.RESULT_CANCELLED_ON_PROCESSING, intent);
            finish();
        }
        cursor.close();
    }

    @Override
    public void onStopProcessingNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    /**
     * The row is created only on a fresh start; on recreation the fragment manager restores the
     * shown screen and the id comes back in onRestoreInstanceState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_container);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();

            // Delete workflows still left in the initial state:
            getContentResolver().delete(
                    Contract.Workflow.CONTENT_URI, "workflow_state_id=?", new String[] {String.valueOf(0)});

            // The delete above runs before the insert, so the new row, which also starts in state
            // 0, is kept; onResume later moves it to state 1.
            String mcc = TelephonyUtils.getMcc(this);
            String mnc = TelephonyUtils.getMnc(this);

            ContentValues values = new ContentValues();
            values.put("client_id", extras.getString("com.prilaro.mcoin.extra.CLIENT_ID"));
            values.put("partner_role_id", extras.getString("com.prilaro.mcoin.extra.PARTNER_ROLE_ID"));
            values.put("partner_password", extras.getString("com.prilaro.mcoin.extra.PARTNER_PASSWORD"));
            values.put("product_description", extras.getString("com.prilaro.mcoin.extra.PRODUCT_DESCRIPTION"));
            values.put("product_name", extras.getString("com.prilaro.mcoin.extra.PRODUCT_NAME"));
            values.put("purchase_value", extras.getString("com.prilaro.mcoin.extra.PURCHASE_VALUE"));
            values.put("product_id", extras.getString("com.prilaro.mcoin.extra.PRODUCT_ID"));
            values.put("country_mcc", mcc);
            values.put("operator_mnc", mnc);
            // Operator and country ids are both looked up from the same MCC, and the operator id
            // also uses the MNC.
            values.put("operator_id", OperatorCountryMapperUtils.getOperatorId(this, mcc, mnc));
            values.put("country_id", OperatorCountryMapperUtils.getCountryId(this, mcc));
            values.put("update_timestamp", System.currentTimeMillis());
            values.put("workflow_state_id", 0);
            // The insert returns the new row's URI; a URI ending in /42, for example, gives a
            // workflow id of 42 below.
            Uri workflowUri = getContentResolver().insert(Contract.Workflow.CONTENT_URI, values);
            // Get the workflow id from the path segments (last part):
            mCurrentWorkflowId = ContentUris.parseId(workflowUri);

            // Added only on a fresh start, since a restored activity already has its fragment back
            // in the container.
            FragmentTransactionUtils.fadeToHierarchy(this, R.id.fragment_container,
                    LoadingFragment.newInstance(mCurrentWorkflowId));
        }
    }

    /**
     * Network-level failures show a generic message and pass two extra flags; the overload below
     * shows the API error code's own description with the shorter call. Both hand the workflow id
     * to ErrorFragment, and onRetry receives a workflow id to reload.
     */
    @Override
    public void onServerRequestEndedWithError(ServerRequestCode requestCode, VolleyError volleyError) {
        FragmentTransactionUtils.slideToHierarchy(this, R.id.fragment_container,
                ErrorFragment.newInstance(mCurrentWorkflowId, getString(R.string.mcoin_generic_error)),
                true, true);
    }

    @Override
    public void onServerRequestEndedWithError(ServerRequestCode requestCode, ApiResponseErrorCode responseErrorCode) {
        FragmentTransactionUtils.slideToHierarchy(this, R.id.fragment_container,
                ErrorFragment.newInstance(mCurrentWorkflowId, responseErrorCode.getDescription(this)));
    }

    /**
     * Each branch puts its own fields into values, which already holds the timestamp, so a single
     * update writes both together.
     */
    @Override
    public void onServerRequestEndedWithSuccess(ServerRequestCode requestCode, String text) {
        // Get current timestamp:
        long currentTime = System.currentTimeMillis();

        ContentValues values = new ContentValues();
        values.put("update_timestamp", currentTime);
        switch (requestCode) {
            // No row update in this branch; only the password entry screen follows.
            case OPEN_TRANSACTION_MECHANIC:
                FragmentTransactionUtils.slideToHierarchy(this, R.id.fragment_container,
                        MTGetPasswordFragment.newInstance(mCurrentWorkflowId));

                break;
            case CHECK_TRANSACTION_MECHANIC:
                TransactionMechanicResponseWrapper wrapper = new TransactionMechanicResponseWrapper(text);
                String direction = wrapper.getDirection();
                // Parses the direction from the response text; for example "0" stores direction_id
                // 0 and shows the MO product screen. onPositiveClick reads this column later to
                // pick the sending fragment.
                int directionId = Integer.parseInt(direction);

                // 1 = MT, 0 = MO:
                switch (directionId) {
                    case 1:
                        values.put("direction_id", 1);
                        getContentResolver().update(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId),
                                values, null, null);
                        FragmentTransactionUtils.slideToHierarchy(this, R.id.fragment_container,
                                MTProductDescriptionFragment.newInstance(mCurrentWorkflowId), false, true);

                        break;
                    case 0:
                        values.put("direction_id", 0);
                        getContentResolver().update(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId),
                                values, null, null);
                        FragmentTransactionUtils.slideToHierarchy(this, R.id.fragment_container,
                                MOProductDescriptionFragment.newInstance(mCurrentWorkflowId), false, true);

                        break;
                    // Any other direction leaves both the row and the screen as they are.
                    default:
                        break;
                }

                break;
            case CHECK_CLIENT_PASSWORD:
                CheckClientPasswordResponseWrapper wrapper2 = new CheckClientPasswordResponseWrapper(text);
                String passwordCheck = wrapper2.getCheck();
                // Only 1 is handled: it records the passed check and shows the processing screen.
                // Any other value leaves the password screen in place with no update.
                int passwordCheckId = Integer.parseInt(passwordCheck);

                // 1 = password check passed:
                switch (passwordCheckId) {
                    case 1:
                        values.put("client_password_check_id", 1);
                        getContentResolver().update(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId),
                                values, null, null);
                        FragmentTransactionUtils.slideToHierarchy(this, R.id.fragment_container,
                                ProcessingFragment.newInstance(mCurrentWorkflowId));
                        break;
                }

                break;
            case CHECK_STATUS:
                // Pass info from server response to a service for sending text messages and waiting for their delivery:
                GetStatusResponseWrapper wrapper3 =
                        new GetStatusResponseWrapper(text, GetStatusResponseWrapper.BillingType.MO);
                Intent serviceIntent = new Intent(this, CheckTextMessageDeliveryIntentService.class);
                serviceIntent.putExtra("com.prilaro.mcoin.extra.LARGE_ACCOUNT", wrapper3.getLargeAccount());
                serviceIntent.putExtra("com.prilaro.mcoin.extra.KEYWORD", wrapper3.getKeyword());
                serviceIntent.putExtra("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", mCurrentWorkflowId);

                startService(serviceIntent);

                break;
        }
    }

    /**
     * onCreate assigns the id only on a fresh start, so without saving it here the field would be
     * 0 after recreation and every query would target row 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", mCurrentWorkflowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Uses the same key written in onSaveInstanceState.
        mCurrentWorkflowId = savedInstanceState.getLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID");
    }

    /**
     * The popping flag is set on any CustomAnimationFragment before the branches below decide
     * whether anything is actually popped.
     */
    @Override
    public void onBackPressed() {
        // Get the current fragment and determine what to do on back pressed, depending on which fragment is the host:
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null && fragment instanceof CustomAnimationFragment) {
            ((CustomAnimationFragment) fragment).setIsPoppingFromBackstack(true);
        }

        // During processing and password entry, back asks for confirmation instead of leaving; the
        // dialogs' positive callbacks then cancel the flow or go back.
        if (fragment != null && fragment instanceof ProcessingFragment) {
            FragmentManager manager = getSupportFragmentManager();
            StopProcessingDialogFragment stopProcessingDialog = StopProcessingDialogFragment.newInstance();
            stopProcessingDialog.show(manager, StopProcessingDialogFragment.TAG);
        } else if (fragment != null && fragment instanceof MTGetPasswordFragment) {
            FragmentManager manager = getSupportFragmentManager();
            DialogFragment dialog = StopTransactionDialogFragment.newInstance();
            dialog.show(manager, StopTransactionDialogFragment.TAG);
        } else if (fragment != null && fragment instanceof MOSendMessageFragment) {
            // popBackStack leaves the activity open even with an empty back stack, unlike the
            // super call, which finishes it when nothing can be popped.
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Registers one receiver for two actions, then re-reads the row's state, so outcomes that came
     * in while paused can still be shown.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Register a broadcast receiver for whether we sent the message:
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBroadcastReceiver, new IntentFilter("com.prilaro.mcoin.action.TEXT_MESSAGE_SENT"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBroadcastReceiver, new IntentFilter("com.prilaro.mcoin.action.TEXT_MESSAGE_NOT_SENT"));

        // Determine what to do based on the state of the current workflow we're in:
        Cursor cursor = getContentResolver().query(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId),
                new String[] {"workflow_state_id"}, null, null, null);
        if (cursor.moveToFirst()) {
            switch (cursor.getInt(cursor.getColumnIndex("workflow_state_id"))) {
                // State 3 and state 2 show the same screens that the TEXT_MESSAGE_SENT and
                // TEXT_MESSAGE_NOT_SENT actions show in mBroadcastReceiver.
                case 3:
                    // Show the processing screen while the transaction goes on:
                    FragmentTransactionUtils.slideToHierarchy(this, R.id.fragment_container,
                            ProcessingFragment.newInstance(mCurrentWorkflowId));
                    break;
                case 2:
                    // Alert user that we couldn't send the text message that we needed to proceed:
                    FragmentTransactionUtils.slideToHierarchy(this, R.id.fragment_container,
                            ErrorFragment.newInstance(mCurrentWorkflowId, getString(R.string.mcoin_mo_not_sent_error)));
                    break;
            }
        }

        // Update the state of the workflow we're in:
        if (cursor.getCount() > 0) {
            // Runs after the switch, so the stored state is acted on before being overwritten. A
            // row in state 2, for example, shows the error once and is reset to 1, so the next
            // resume shows nothing new.
            ContentValues values = new ContentValues();
            values.put("update_timestamp", System.currentTimeMillis());
            values.put("workflow_state_id", 1);
            getContentResolver().update(
                    ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId), values, null, null);
        }
        cursor.close();
    }

    @Override
    protected void onPause() {
        // LocalBroadcastManager.unregisterReceiver removes both registrations made in onResume;
        // broadcasts sent while paused are not received here.
        super.onPause();

        // Unregister receiver:
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Listens to the result of sending a text message needed to continue the transaction.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Only the two actions registered in onResume reach this receiver, one per switch case.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.prilaro.mcoin.action.TEXT_MESSAGE_SENT":
                    // Show the processing screen while the transaction goes on:
                    FragmentTransactionUtils.slideToHierarchy(MCoinActivity.this, R.id.fragment_container,
                            ProcessingFragment.newInstance(mCurrentWorkflowId));

                    break;
                case "com.prilaro.mcoin.action.TEXT_MESSAGE_NOT_SENT":
                    // Alert user that we couldn't send the text message that we needed to proceed:
                    FragmentTransactionUtils.slideToHierarchy(MCoinActivity.this, R.id.fragment_container,
                            ErrorFragment.newInstance(mCurrentWorkflowId, getString(R.string.mcoin_mo_not_sent_error)));

                    break;
            }
        }
    };

    /**
     * Builds the launch intent for this activity. The constructor takes the required values, while
     * description and client id are optional setters that return the builder for chaining.
     */
    public static class Builder {

        private final Context mContext;
        private final String mProductId;
        private final String mPartnerRoleId;
        private final String mPartnerPassword;
        private final String mProductName;
        private final String mPurchaseValue;
        private String mProductDescription;
        private String mClientId;

        public Builder(Context context,
                       String productId,
                       String partnerRoleId,
                       String partnerPassword,
                       String productName,
                       String purchaseValue) {

            mContext = context;
            mProductId = productId;
            mPartnerRoleId = partnerRoleId;
            mPartnerPassword = partnerPassword;
            mProductName = productName;
            mPurchaseValue = purchaseValue;
        }

        public Builder setProductDescription(String productDescription) {
            mProductDescription = productDescription;
            return this;
        }

        public Builder setClientId(String clientId) {
            mClientId = clientId;
            return this;
        }

        /**
         * Passes description before name to match newIntent's parameter order; unset optional
         * values go into the intent as null extras.
         */
        public Intent build() {
            return newIntent(mContext, mProductId, mPartnerRoleId, mPartnerPassword, mProductDescription, mProductName,
                    mPurchaseValue, mClientId);
        }
    }
}
