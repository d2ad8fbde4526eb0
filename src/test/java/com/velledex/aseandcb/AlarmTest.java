package com.velledex.aseandcb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.AseandcbEndpoints;

/** Result polling: AlarmReceiver polls for the transaction it is given, then AlarmService broadcasts the result. */
public class AlarmTest extends BillingTestBase {
    static final String SERVICE = "com.velledex.aseandcb.sevelin";

    @Test
    public void pollsTheGivenTransactionAndBroadcastsItsResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AseandcbEndpoints.mimopayTransaction("T42", "50000");
        AseandcbEndpoints.setPaid(true);
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("trans_id", "T42")
                .putExtra("alarm_id", 7).putExtra("service_name", SERVICE));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        assertEquals("Success;50000:50000", started.getStringExtra("response").trim());

        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        waitFor(() -> broadcast() != null);
        assertEquals("Success", broadcast().getStringExtra("result"));
        assertEquals("50000", broadcast().getStringExtra("amount").trim());
    }

    static Intent broadcast() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (SERVICE.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
