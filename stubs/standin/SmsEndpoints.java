/*
 * Stand-in (not the real thing): the SMS web API that com.velnovik.api.Sms calls, served by
 * StandInServer under /smsmessaging/. It keeps the messages sent to it and returns the inbound
 * messages that a test registered for a short code; it refuses a send without an access token.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsEndpoints {
    private static final Pattern INBOUND = Pattern.compile("/smsmessaging/[^/]+/inbound/registrations/([^/]+)/messages");
    private static final Pattern OUTBOUND = Pattern.compile("/smsmessaging/[^/]+/outbound/([^/]+)/requests");
    private static final Map<String, List<Map<String, String>>> INBOX = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, String>>> SENT = new ConcurrentHashMap<>();

    public static void register(HttpServer server) {
        server.createContext("/smsmessaging/", SmsEndpoints::handle);
    }

    /** Registers a message that senderAddress sent to the short code; getMessages returns it. */
    public static void receive(String shortCode, String senderAddress, String message) {
        Map<String, String> inbound = new LinkedHashMap<>();
        inbound.put("senderAddress", senderAddress);
        inbound.put("destinationAddress", shortCode);
        inbound.put("message", message);
        messages(INBOX, shortCode).add(inbound);
    }

    /** The messages sent from the short code, each with its address, message and senderAddress. */
    public static List<Map<String, String>> sent(String shortCode) {
        return messages(SENT, shortCode);
    }

    private static List<Map<String, String>> messages(Map<String, List<Map<String, String>>> store, String shortCode) {
        return store.computeIfAbsent(shortCode, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Matcher inbound = INBOUND.matcher(path);
        Matcher outbound = OUTBOUND.matcher(path);
        if (method.equals("GET") && inbound.matches()) {
            String json = new Gson().toJson(messages(INBOX, inbound.group(1)));
            StandInServer.send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("POST") && outbound.matches()) {
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : StandInServer.readBody(exchange).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            if (form.getOrDefault("access_token", "").isEmpty()) {
                StandInServer.send(exchange, 401, "access_token missing");
                return;
            }
            form.remove("access_token");
            messages(SENT, outbound.group(1)).add(form);
            String json = new Gson().toJson(form);
            StandInServer.send(exchange, 201, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else {
            StandInServer.send(exchange, 404, "not found");
        }
    }
}
