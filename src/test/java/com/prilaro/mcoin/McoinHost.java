package com.prilaro.mcoin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.prilaro.mcoin.activity.MCoinActivity;
import com.prilaro.mcoin.provider.Contract;
import com.prilaro.mcoin.request.RequestManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.function.Supplier;

import standin.McoinEndpoints;
import standin.StandInServer;

/** Test helper: a host app with a Malaysian SIM (502 12) and the stand-in billing server. */
public class McoinHost {

    public static final String ROLE = "partner", SECRET = "secret", COUNTRY = "60", OPERATOR = "1", SHORT_CODE = "36000";

    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInServer server;
    /** The purchase screen started last, restored after each restart. */
    public ActivityController<MCoinActivity> controller;

    private final RequestQueue queue;
    private final List<String> losing = new CopyOnWriteArrayList<>();
    private final Semaphore lost = new Semaphore(0);
    private final RequestQueue.RequestEventListener loser = this::onRequestEvent;

    public McoinHost() throws Exception {
        server = StandInServer.start();
        System.setProperty("mcoin.server.url", server.url() + McoinEndpoints.PATH);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperator("50212");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        queue = RequestManager.getInstance(app).getRequestQueue();
        queue.addRequestEventListener(loser);
    }

    public void sells(String operatorId, int direction) {
        McoinEndpoints.addPricePoint(ROLE, SECRET, COUNTRY, "100", operatorId, SHORT_CODE, direction);
    }

    /** Starts a purchase of 100 cents as a host does, through the Builder. */
    public MCoinActivity start() {
        Intent intent = new MCoinActivity.Builder(app, "coins100", ROLE, SECRET, "100 coins", "100")
                .setProductDescription("A bag of 100 coins").build();
        controller = Robolectric.buildActivity(MCoinActivity.class, intent).setup();
        return controller.get();
    }

    /** The next request to the servlet goes unanswered, as when the process dies while it is in flight. */
    public void lose(String servlet) {
        losing.add(servlet);
    }

    private void onRequestEvent(Request<?> request, int event) {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && !losing.isEmpty() && request.getUrl().contains(losing.get(0))) {
            request.cancel();
            losing.remove(0);
            lost.release();
        }
    }

    /** The process dies (after the next lost request, if one is due) and the screen is restored from its saved state. */
    public MCoinActivity restart() {
        if (!losing.isEmpty() || lost.availablePermits() > 0) {
            until(lost::tryAcquire);
        }
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state).destroy();
        controller = Robolectric.buildActivity(MCoinActivity.class, controller.getIntent()).setup(state);
        return controller.get();
    }

    /** Runs the main looper (animations, Volley's answers) until the value is there, 20 s at most. */
    public static <T> T until(Supplier<T> value) {
        long end = System.currentTimeMillis() + 20000;
        T result;
        while ((result = value.get()) == null || Boolean.FALSE.equals(result)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return result;
    }

    /** The resumed screen of the given class on top of the container. */
    public static <T extends Fragment> T screen(MCoinActivity activity, Class<T> type) {
        return until(() -> {
            Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return type.isInstance(top) && top.isResumed() && !top.isRemoving() ? type.cast(top) : null;
        });
    }

    public static View dialogView(MCoinActivity activity, String tag) {
        return until(() -> {
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return dialog == null || dialog.getDialog() == null ? null : dialog.getDialog().getWindow().getDecorView();
        });
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A column of the newest workflow row. */
    public String row(String column) {
        try (Cursor cursor = app.getContentResolver().query(Contract.Workflow.CONTENT_URI, new String[] {column},
                null, null, "_id DESC")) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /** The intent of the next service the library started. */
    public Intent nextService() {
        return until(() -> shadowOf(app).getNextStartedService());
    }

    public void stop() {
        queue.removeRequestEventListener(loser);
        server.stop();
    }
}
