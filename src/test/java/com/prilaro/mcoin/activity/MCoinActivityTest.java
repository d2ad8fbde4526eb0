package com.prilaro.mcoin.activity;

import static com.prilaro.mcoin.McoinHost.click;
import static com.prilaro.mcoin.McoinHost.dialogView;
import static com.prilaro.mcoin.McoinHost.screen;
import static com.prilaro.mcoin.McoinHost.text;
import static com.prilaro.mcoin.McoinHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.prilaro.mcoin.McoinHost;
import com.prilaro.mcoin.R;
import com.prilaro.mcoin.fragment.ConfirmPaymentDialogFragment;
import com.prilaro.mcoin.fragment.ErrorDialogFragment;
import com.prilaro.mcoin.fragment.ErrorFragment;
import com.prilaro.mcoin.fragment.ProcessingFragment;
import com.prilaro.mcoin.fragment.StopProcessingDialogFragment;
import com.prilaro.mcoin.fragment.mo.MOProductDescriptionFragment;
import com.prilaro.mcoin.fragment.mt.MTGetPasswordFragment;
import com.prilaro.mcoin.fragment.mt.MTGetPhoneNumberFragment;
import com.prilaro.mcoin.fragment.mt.MTProductDescriptionFragment;
import com.prilaro.mcoin.provider.Contract;
import com.prilaro.mcoin.service.CheckStatusIntentService;
import com.prilaro.mcoin.service.CheckTextMessageDeliveryIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import standin.McoinEndpoints;

@RunWith(RobolectricTestRunner.class)
public class MCoinActivityTest {

    /**
     * Created fresh in setUp for each test and stopped in tearDown, so each test gets its own
     * server and request listener.
     */
    private McoinHost host;
    /**
     * Set by the purchase helpers so the helpers below act on the current screen; tests that
     * restart the process reassign it from host.restart.
     */
    private MCoinActivity activity;

    @Before
    public void setUp() throws Exception {
        host = new McoinHost();
    }

    @After
    public void tearDown() {
        // Unregisters the listener that drops requests before the server goes, so it does not
        // outlive this test.
        host.stop();
    }

    @Test
    public void startGetsPricePointAndMechanic() {
        host.sells(McoinHost.OPERATOR, McoinEndpoints.MO);
        activity = host.start();

        View product = screen(activity, MOProductDescriptionFragment.class).getView();
        // The 100-cent price from host.start, shown in ringgit for the Malaysian SIM: 100 cents
        // becomes RM1.00.
        assertEquals("100 coins (RM1.00)", text(product, R.id.header_text_view));
        // The MO price point's short code is stored as the workflow's large account, and the MO
        // mechanic as direction 0.
        assertEquals(McoinHost.SHORT_CODE, host.row("large_account"));
        assertEquals("0", host.row("direction_id"));
    }

    @Test
    public void productOfAnotherOperatorIsNotOffered() {
        // The only price point is for operator 2, while the SIM maps to McoinHost.OPERATOR, 1, so
        // no product matches.
        host.sells("2", McoinEndpoints.MT);
        activity = host.start();

        View error = screen(activity, ErrorFragment.class).getView();
        assertEquals(activity.getString(R.string.mcoin_error_code_invalid_product_id), text(error, R.id.error_text_view));
    }

    @Test
    public void simOfACountryOutsideTheMappingGetsNoOperator() {
        // Replaces the constructor's 50212 with an operator code whose country has no mapping,
        // before start reads it.
        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("51512");
        activity = host.start();

        screen(activity, ErrorFragment.class);
        // No operator was found, so the workflow row keeps operator_id null.
        assertNull(host.row("operator_id"));
    }

    @Test
    public void deletedWorkflowsAreNotifiedToOpenCursors() {
        host.start();
        ContentResolver resolver = host.app.getContentResolver();
        // One-element array so the anonymous observer can set it; with a null handler,
        // ContentObserver calls onChange directly when notified.
        boolean[] changed = {false};
        try (Cursor cursor = resolver.query(Contract.Workflow.CONTENT_URI, null, null, null, null)) {
            cursor.registerContentObserver(new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    changed[0] = true;
                }
            });
            // Deleting every workflow row must notify the content URI that the open cursor
            // watches.
            resolver.delete(Contract.Workflow.CONTENT_URI, null, null);
        }
        assertTrue(changed[0]);
    }

    @Test
    public void serverErrorShowsItsTextAndRetryTriesAgain() {
        activity = host.start(); // the partner sells nothing yet: its account is refused

        View error = screen(activity, ErrorFragment.class).getView();
        assertEquals(activity.getString(R.string.mcoin_error_code_invalid_partner_password), text(error, R.id.error_text_view));
        // Selling now makes the partner known, so the retried request reaches the MT product
        // screen.
        host.sells(McoinHost.OPERATOR, McoinEndpoints.MT);
        click(error, R.id.retry_button_frame_layout);
        screen(activity, MTProductDescriptionFragment.class);
    }

    @Test
    public void noConnectionShowsDialog() {
        host.sells(McoinHost.OPERATOR, McoinEndpoints.MT);
        activity = host.start();
        View product = screen(activity, MTProductDescriptionFragment.class).getView();
        // Drops the active network after the product has loaded, so only the buy click meets the
        // missing connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        click(product, R.id.buy_product_button_frame_layout);
        View dialog = dialogView(activity, ErrorDialogFragment.TAG);
        assertEquals(activity.getString(R.string.mcoin_no_internet_connection), text(dialog, R.id.message_text_view));
        // The dialog leaves the product screen in place rather than moving to an error screen.
        screen(activity, MTProductDescriptionFragment.class);
    }

    @Test
    public void mtPaidPurchaseEndsOkAfterAWrongPassword() {
        String txId = mtToPasswordScreen();
        sendPassword("wrong");
        View error = screen(activity, ErrorFragment.class).getView();
        assertEquals(activity.getString(R.string.mcoin_error_code_invalid_client_password), text(error, R.id.error_text_view));
        click(error, R.id.retry_button_frame_layout);
        screen(activity, MTGetPasswordFragment.class);
        sendPassword(McoinEndpoints.password(txId));
        screen(activity, ProcessingFragment.class);

        // Marks the transaction paid before the one status poll runs, so the purchase ends with
        // RESULT_OK.
        McoinEndpoints.pay(txId);
        pollStatusAndPressDone();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void mtUnpaidPurchaseEndsInTimeoutWithTransactionId() {
        String txId = mtToPasswordScreen();
        sendPassword(McoinEndpoints.password(txId));
        screen(activity, ProcessingFragment.class);

        pollStatusAndPressDone(); // six unpaid answers, ten seconds apart
        assertEquals(MCoinActivity.RESULT_TIMEOUT_ON_PROCESSING, shadowOf(activity).getResultCode());
        // The timed-out result intent carries the opened transaction's id as EXTRA_TRANSACTION_ID.
        assertEquals(txId, shadowOf(activity).getResultIntent().getStringExtra(MCoinActivity.EXTRA_TRANSACTION_ID));
    }

    @Test
    public void resultArrivingWhilePausedIsShownAndOutlivesRotation() {
        String txId = mtToPasswordScreen();
        sendPassword(McoinEndpoints.password(txId));
        screen(activity, ProcessingFragment.class);

        McoinEndpoints.pay(txId);
        host.controller.pause(); // the app goes to the background while the status is polled
        // Runs the status poll synchronously with the intent the library started, while the screen
        // is paused.
        Robolectric.buildIntentService(CheckStatusIntentService.class, host.nextService()).create().handleIntent();
        host.controller.resume();
        // Waits until the resumed screen shows the paid result and enables Done.
        until(screen(activity, ProcessingFragment.class).getView().findViewById(R.id.done_button_frame_layout)::isEnabled);
        activity = host.controller.recreate().get(); // rotation
        // After recreate the processing screen must still hold the result with Done enabled, and
        // pressing it gives RESULT_OK.
        View done = screen(activity, ProcessingFragment.class).getView().findViewById(R.id.done_button_frame_layout);
        assertTrue(done.isEnabled());
        done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void mtPurchaseGoesOnWhenTheProcessDiesMidRequest() {
        host.sells(McoinHost.OPERATOR, McoinEndpoints.MT);
        // Each lost servlet is dropped once, in the order queued; each restart below waits for the
        // request it drops, then restores the screen from its saved state.
        host.lose("inAppGetPricePointsServlet");
        host.lose("inAppTransactionMechanicServlet");
        host.start();
        host.restart(); // the price points request dies with the process
        activity = host.restart(); // then the mechanic check does
        click(screen(activity, MTProductDescriptionFragment.class).getView(), R.id.buy_product_button_frame_layout);
        View phone = screen(activity, MTGetPhoneNumberFragment.class).getView();
        ((EditText) phone.findViewById(R.id.phone_number_edit_text)).setText("60123456789");
        // The open-transaction request is dropped, yet after the restart the password screen shows
        // and the newest row holds the transaction id.
        host.lose("inAppOpenTransactionServlet");
        click(phone, R.id.send_phone_number_button_frame_layout);
        activity = host.restart();
        screen(activity, MTGetPasswordFragment.class);
        String txId = host.row("transaction_id");
        host.lose("inAppCheckPasswordServlet");
        sendPassword(McoinEndpoints.password(txId));
        activity = host.restart();
        screen(activity, ProcessingFragment.class);
        host.nextService(); // the status poll dies with the process
        // The started status service was taken without being run, so this restart must start a new
        // one for pollStatusAndPressDone to take.
        activity = host.restart();

        McoinEndpoints.pay(txId);
        pollStatusAndPressDone();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void stoppingTheProcessingGivesCancelledWithTransactionId() {
        String txId = mtToPasswordScreen();
        sendPassword(McoinEndpoints.password(txId));
        screen(activity, ProcessingFragment.class);

        // Back on the processing screen asks for confirmation; Yes finishes with the cancelled
        // result and the transaction id.
        activity.onBackPressed();
        click(dialogView(activity, StopProcessingDialogFragment.TAG), R.id.confirm_stop_processing_yes_button_frame_layout);
        assertTrue(activity.isFinishing());
        assertEquals(MCoinActivity.RESULT_CANCELLED_ON_PROCESSING, shadowOf(activity).getResultCode());
        assertEquals(txId, shadowOf(activity).getResultIntent().getStringExtra(MCoinActivity.EXTRA_TRANSACTION_ID));
    }

    @Test
    public void unreachableServerShowsGenericError() {
        // Stops the server before start, so the first request gets no answer and the generic text
        // shows.
        host.stop();
        activity = host.start();

        View error = screen(activity, ErrorFragment.class).getView();
        assertEquals(activity.getString(R.string.mcoin_generic_error), text(error, R.id.error_text_view));
    }

    @Test
    public void moTextsTheKeywordToTheShortCodeThenPaid() throws Exception {
        ShadowSmsManager.TextSmsParams sms = moToTextMessage();
        // The MO text goes to the price point's short code and carries the workflow's keyword,
        // which must not be empty.
        assertEquals(McoinHost.SHORT_CODE, sms.getDestinationAddress());
        assertEquals(host.row("keyword"), sms.getText());
        assertTrue(sms.getText().length() > 0);
        sms.getSentIntent().send(Activity.RESULT_OK); // the radio's report: sent
        screen(activity, ProcessingFragment.class);

        // Pays the transaction the MO workflow opened; one poll then ends with RESULT_OK.
        McoinEndpoints.pay(host.row("transaction_id"));
        pollStatusAndPressDone();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void moTextNotSentShowsItsError() throws Exception {
        // A generic radio failure in the sent report turns into the not-sent error screen.
        moToTextMessage().getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);

        View error = screen(activity, ErrorFragment.class).getView();
        assertEquals(activity.getString(R.string.mcoin_mo_not_sent_error), text(error, R.id.error_text_view));
    }

    @Test
    public void moTextIsSentWhenTheProcessDiesMidRequest() {
        host.sells(McoinHost.OPERATOR, McoinEndpoints.MO);
        activity = host.start();
        click(screen(activity, MOProductDescriptionFragment.class).getView(), R.id.buy_product_button_frame_layout);
        // Drops the open-transaction request and then the status request, each once, as the
        // process dies twice.
        host.lose("inAppOpenTransactionServlet");
        host.lose("inAppGetStatusServlet");
        click(dialogView(activity, ConfirmPaymentDialogFragment.TAG), R.id.confirm_payment_yes_button_frame_layout);
        host.restart(); // the open-transaction request dies with the process
        host.restart(); // then the status request does

        // After both restarts the library still starts the next service, and its large-account
        // extra is the price point's short code.
        assertEquals(McoinHost.SHORT_CODE, host.nextService().getStringExtra("com.prilaro.mcoin.extra.LARGE_ACCOUNT"));
    }

    /** MO: product, confirm, then the service texts the keyword; returns the text message sent. */
    private ShadowSmsManager.TextSmsParams moToTextMessage() {
        host.sells(McoinHost.OPERATOR, McoinEndpoints.MO);
        activity = host.start();
        click(screen(activity, MOProductDescriptionFragment.class).getView(), R.id.buy_product_button_frame_layout);
        click(dialogView(activity, ConfirmPaymentDialogFragment.TAG), R.id.confirm_payment_yes_button_frame_layout);

        // Runs the delivery service synchronously with the started intent; it sends the text
        // through SmsManager, whose shadow keeps the last one sent.
        Robolectric.buildIntentService(CheckTextMessageDeliveryIntentService.class, host.nextService()).create().handleIntent();
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /** MT: product, phone number, then the password screen; returns the opened transaction's id. */
    private String mtToPasswordScreen() {
        host.sells(McoinHost.OPERATOR, McoinEndpoints.MT);
        activity = host.start();
        click(screen(activity, MTProductDescriptionFragment.class).getView(), R.id.buy_product_button_frame_layout);
        View phone = screen(activity, MTGetPhoneNumberFragment.class).getView();
        ((EditText) phone.findViewById(R.id.phone_number_edit_text)).setText("60123456789");
        click(phone, R.id.send_phone_number_button_frame_layout);
        screen(activity, MTGetPasswordFragment.class);
        // The phone-number step opens the transaction, so its id is in the newest row once the
        // password screen shows.
        return host.row("transaction_id");
    }

    private void sendPassword(String password) {
        View screen = screen(activity, MTGetPasswordFragment.class).getView();
        ((EditText) screen.findViewById(R.id.password_edit_text)).setText(password);
        // Sending the password also needs Yes in the confirm dialog before the request goes out.
        click(screen, R.id.send_client_password_button_frame_layout);
        click(dialogView(activity, ConfirmPaymentDialogFragment.TAG), R.id.confirm_payment_yes_button_frame_layout);
    }

    private void pollStatusAndPressDone() {
        // Takes the next started service intent, so the test must have reached processing first;
        // handleIntent runs one poll on this thread.
        Robolectric.buildIntentService(CheckStatusIntentService.class, host.nextService()).create().handleIntent();
        View done = screen(activity, ProcessingFragment.class).getView().findViewById(R.id.done_button_frame_layout);
        // Done is enabled once the poll's result reaches the screen; pressing it finishes the
        // activity with the result the test then checks.
        until(done::isEnabled);
        done.performClick();
        assertTrue(activity.isFinishing());
    }
}
