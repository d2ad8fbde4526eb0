package com.prilaro.mcoin.restore;

import static com.prilaro.mcoin.McoinHost.click;
import static com.prilaro.mcoin.McoinHost.dialogView;
import static com.prilaro.mcoin.McoinHost.screen;
import static org.junit.Assert.assertEquals;

import com.prilaro.mcoin.McoinHost;
import com.prilaro.mcoin.R;
import com.prilaro.mcoin.activity.MCoinActivity;
import com.prilaro.mcoin.fragment.ConfirmPaymentDialogFragment;
import com.prilaro.mcoin.fragment.mo.MOProductDescriptionFragment;
import com.prilaro.mcoin.restore.RestoreTransaction.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.McoinEndpoints;

@RunWith(RobolectricTestRunner.class)
public class RestoreTransactionTest {

    private McoinHost host;

    @Before
    public void setUp() throws Exception {
        host = new McoinHost();
        host.sells(McoinHost.OPERATOR, McoinEndpoints.MO);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void paidPendingAndUnknownTransactions() {
        String paid = openMoTransaction();
        McoinEndpoints.pay(paid);
        String pending = openMoTransaction(); // a new purchase keeps the rows of earlier ones

        // The paid id reads ENDED_SUCCESSFULLY, the open unpaid one PROCESSING, and an id the
        // server never opened FAILED.
        assertEquals(State.ENDED_SUCCESSFULLY, RestoreTransaction.isTransactionPending(host.app, paid));
        assertEquals(State.PROCESSING, RestoreTransaction.isTransactionPending(host.app, pending));
        assertEquals(State.FAILED, RestoreTransaction.isTransactionPending(host.app, "TX1"));
        // With the server gone the query itself fails, giving QUERYING_ERROR instead of the paid
        // state.
        host.stop();
        assertEquals(State.QUERYING_ERROR, RestoreTransaction.isTransactionPending(host.app, paid));
    }

    /** MO up to the text message: the transaction is open and its keyword known. */
    private String openMoTransaction() {
        MCoinActivity activity = host.start();
        click(screen(activity, MOProductDescriptionFragment.class).getView(), R.id.buy_product_button_frame_layout);
        click(dialogView(activity, ConfirmPaymentDialogFragment.TAG), R.id.confirm_payment_yes_button_frame_layout);
        // Waits for the text-message service to start, which comes after the transaction is
        // opened, so its id is in the newest row.
        host.nextService();
        return host.row("transaction_id");
    }
}
