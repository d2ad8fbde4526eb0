package com.prilaro.mcoin.service;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;

import com.prilaro.mcoin.provider.Contract;

import java.util.UUID;

/**
 * Sends one SMS for a workflow and records the radio's sent result in the workflow row. Callers
 * are told the outcome through local broadcasts.
 */
public class CheckTextMessageDeliveryIntentService extends IntentService {

    private long mCurrentWorkflowId;
    private String mLargeAccount;
    private String mKeyword;

    public static final String ACTION_TEXT_MESSAGE_SENT =
            "com.prilaro.mcoin.action.TEXT_MESSAGE_SENT";
    public static final String ACTION_TEXT_MESSAGE_NOT_SENT =
            "com.prilaro.mcoin.action.TEXT_MESSAGE_NOT_SENT";

    private final String ACTION_SENT_SMS = "com.prilaro.mcoin.action.SENT_SMS";

    /**
     * The random suffix gives each service instance its own action, so its receiver and
     * PendingIntent only match its own sent reports.
     */
    private final String mSentSmsAction = ACTION_SENT_SMS + "." + UUID.randomUUID().toString();

    public CheckTextMessageDeliveryIntentService() {
        super("CheckTextMessageDeliveryIntentService");
    }

    /**
     * Runs on the main thread, not the worker thread. It reads the workflow id that sendSMS put in
     * the report, as a later intent may already have replaced mCurrentWorkflowId.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // create content values which will be used to update the workflow
            ContentValues workflowContentValues = new ContentValues();
            // update workflow timestamp
            workflowContentValues.put("update_timestamp",
                    System.currentTimeMillis());

            // Result codes not listed here leave the workflow unchanged and send no broadcast.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    // update workflow state
                    workflowContentValues.put("workflow_state_id",
                            3);
                    // update workflow
                    getContentResolver().update(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, intent.getLongExtra("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", 0)),
                            workflowContentValues, null, null);
                    // send callback
                    LocalBroadcastManager.getInstance(CheckTextMessageDeliveryIntentService.this).sendBroadcast(new Intent(ACTION_TEXT_MESSAGE_SENT));

                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    // update workflow state
                    workflowContentValues.put("workflow_state_id",
                            2);
                    // update workflow
                    getContentResolver().update(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, intent.getLongExtra("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", 0)),
                            workflowContentValues, null, null);

                    // send callback
                    LocalBroadcastManager.getInstance(CheckTextMessageDeliveryIntentService.this).sendBroadcast(new Intent(ACTION_TEXT_MESSAGE_NOT_SENT));

                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered for the whole service lifetime so the sent report can arrive after sendSMS
        // returns; onDestroy unregisters it.
        registerReceiver(mBroadcastReceiver, new IntentFilter(mSentSmsAction));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra gives workflow id 0.
        mCurrentWorkflowId = intent.getLongExtra("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", 0);
        mLargeAccount = intent.getStringExtra("com.prilaro.mcoin.extra.LARGE_ACCOUNT");
        mKeyword = intent.getStringExtra("com.prilaro.mcoin.extra.KEYWORD");

        sendSMS(mLargeAccount, mKeyword);

        // Keeps the service, and with it the receiver, alive for 10 seconds while the sent report
        // arrives. Once the queue is empty the service stops and unregisters the receiver, so a
        // later report is not received.
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The explicit package keeps the report broadcast inside this app. PendingIntents match on
     * action and request code: the unique action keeps them apart from other instances, and the
     * workflow id as request code keeps each workflow's report, with its id, apart in this one.
     */
    private void sendSMS(String largeAccount, String keyword) {
        Intent intent = new Intent(mSentSmsAction);
        intent.setPackage(getPackageName());
        intent.putExtra("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", mCurrentWorkflowId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), (int) mCurrentWorkflowId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Only a sent report is requested; the delivery-report argument is null.
        SmsManager.getDefault().sendTextMessage(largeAccount, null, keyword, pendingIntent, null);

        // create content values which will be used to update the workflow
        ContentValues workflowContentValues = new ContentValues();
        // update workflow timestamp
        workflowContentValues.put("update_timestamp",
                System.currentTimeMillis());
        // update workflow state
        workflowContentValues.put("workflow_state_id",
                1);
        // update workflow
        getContentResolver().update(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId),
                workflowContentValues, null, null);

    }

}
