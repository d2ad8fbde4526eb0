package com.velledex.aseandcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AseandcbEndpoints;

/** Result polling: AlarmReceiver polls for the transaction it is given, then AlarmService broadcasts the result; the result screens. */
public class AlarmTest extends BillingTestBase {
    static final String SERVICE = "com.velledex.aseandcb.sevelin";

    @Test
    public void pollsTheGivenTransactionAndBroadcastsItsResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers T42 with amount 50000 and marks it paid, so the receiver's poll gets the
        // answer Success;50000:50000, compared after trimming.
        AseandcbEndpoints.mimopayTransaction("T42", "50000");
        AseandcbEndpoints.setPaid(true);
        // The receiver takes trans_id, alarm_id and service_name, names unlike those the second
        // test gives AlarmService directly.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("trans_id", "T42")
                .putExtra("alarm_id", 7).putExtra("service_name", SERVICE));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        assertEquals("Success;50000:50000", started.getStringExtra("response").trim());

        // The service turns that response into a broadcast with result Success and amount 50000.
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        waitFor(() -> broadcast() != null);
        assertEquals("Success", broadcast().getStringExtra("result"));
        assertEquals("50000", broadcast().getStringExtra("amount"));
    }

    @Test
    public void anUnreachableServerIsPolledAgainLater() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.stop();
        Robolectric.buildService(AlarmService.class, new Intent(app, AlarmService.class).putExtra("transaction_id", "T42")
                .putExtra("alarmID", 7).putExtra("service", SERVICE)).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // With the server stopped, the service schedules a later alarm and sends no result
        // broadcast.
        waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        assertNull(broadcast());
    }

    @Test
    public void theResultScreensOpenAsTheFrameworkCreatesThem() throws Exception {
        for (Class<?> screen : new Class<?>[] { ReceiverActivity.class, ResultReceiver.class }) {
            // Instrumentation.newActivity instantiates by class name through reflection, as the
            // framework does, so each screen needs a public no-argument constructor.
            new Instrumentation().newActivity(getClass().getClassLoader(), screen.getName(), new Intent());
        }
        Robolectric.buildActivity(ResultReceiver.class).setup();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Stuff", message.getText().toString());
    }

    /**
     * The first broadcast sent with the SERVICE action, or null when none was sent.
     */
    static Intent broadcast() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (SERVICE.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
