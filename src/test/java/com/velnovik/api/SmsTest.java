/*
 * Runs Sms requests against a StandInServer under Robolectric, with a fresh server per test whose
 * URL sits in the system property velnovik.api.url until the test ends. Each request goes through
 * call(), which gives it an Answer as handler and drives the main looper until a callback lands.
 * Tests then check the status, body and error against what SmsEndpoints recorded.
 */
package com.velnovik.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Map;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SmsEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {
    private StandInServer server;

    @Before
    public void startStandIn() throws Exception {
        server = StandInServer.start();
        System.setProperty("velnovik.api.url", server.url());
    }

    @After
    public void stopStandIn() {
        System.clearProperty("velnovik.api.url");
        server.stop();
    }

    /** What reached the handler: status and body, and the error of a failure. */
    private static class Answer implements PostRequestHandler {
        /**
         * Volatile because the poll loop in call() reads it, and each callback sets it last, so
         * the fields written before it are visible once the loop sees true.
         */
        volatile boolean done;
        int status;
        String body;
        Throwable error;

        @Override
        public void onSuccess(int statusCode, String body) {
            this.status = statusCode;
            this.body = body;
            done = true;
        }

        @Override
        public void onFailure(int statusCode, String body, Throwable error) {
            this.status = statusCode;
            this.body = body;
            this.error = error;
            done = true;
        }
    }

    /** Runs a request and the main looper until the handler has its answer. */
    private static Answer call(Consumer<PostRequestHandler> request) throws InterruptedException {
        Answer answer = new Answer();
        request.accept(answer);
        // Up to ten seconds of 20 ms naps, about 500 passes; on time-out the assertion below fails
        // with "no answer" instead of hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (!answer.done && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            // Runs the tasks queued on the main looper; without it, a callback posted there would
            // not run during this loop.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", answer.done);
        return answer;
    }

    @Test
    public void sendsAMessageAndReadsInboundMessages() throws Exception {
        // Seeds one inbound message for short code 21581234, so getMessages has a sender and text
        // to return.
        SmsEndpoints.receive("21581234", "tel:+639171111111", "GUESS apple");
        Sms sms = new Sms("21581234");

        Answer sent = call(h -> sms.sendMessage("token-1", "tel:+639172222222", "You won 20 coins", h));
        assertEquals(201, sent.status);
        assertEquals(null, sent.error);
        Map<String, String> kept = SmsEndpoints.sent("21581234").get(0);
        assertEquals("tel:+639172222222", kept.get("address"));
        assertEquals("You won 20 coins", kept.get("message"));
        assertEquals("21581234", kept.get("senderAddress"));

        Answer read = call(sms::getMessages);
        assertEquals(200, read.status);
        assertTrue(read.body, read.body.contains("\"senderAddress\":\"tel:+639171111111\""));
        assertTrue(read.body, read.body.contains("\"message\":\"GUESS apple\""));
    }

    @Test
    public void refusedSendReachesFailure() throws Exception {
        Sms sms = new Sms("21585678");

        // A null token must end in onFailure with status 401, a non-null error and that body, with
        // no message recorded for this sender.
        Answer refused = call(h -> sms.sendMessage(null, "tel:+639172222222", "hello", h));
        assertEquals(401, refused.status);
        assertNotNull(refused.error);
        assertEquals("access_token missing", refused.body);
        assertTrue(SmsEndpoints.sent("21585678").isEmpty());
    }
}
