/*
 * Stand-in (not the real thing): the mCoin billing server that com.prilaro.mcoin calls
 * (ServerApi.EndPoint), which cannot be had here. It keeps the partners' price points, opens
 * transactions, issues the password the operator would text for an MT transaction, and answers the
 * status poll "not paid" until a test's own call, pay(txId), says the operator charged it. Answers
 * are plain text in the formats the library parses; error answers are the server's negative codes.
 * Point the setting mcoin.server.url at StandInServer.url() + PATH.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public class McoinEndpoints {

    public static final String PATH = "/neo-mb-facade";
    /** Transaction mechanics: the user texts a keyword (MO), or the operator texts a password (MT). */
    public static final int MO = 0, MT = 1;

    private static final class PricePoint {
        String partnerRoleId, partnerPassword, countryId, price, operatorId, largeAccount;
        int direction;
    }

    private static final class Transaction {
        PricePoint pricePoint;
        String password, keyword;
        volatile boolean passwordChecked, paid;
    }

    private static final List<PricePoint> pricePoints = new CopyOnWriteArrayList<>();
    private static final Map<String, Transaction> transactions = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger(1000);
    private static final SecureRandom random = new SecureRandom();

    /** Adds the five endpoints the library calls, with no price points and no transactions. */
    public static void register(HttpServer server) {
        pricePoints.clear();
        transactions.clear();
        context(server, "/inAppGetPricePointsServlet", McoinEndpoints::pricePoints);
        context(server, "/inAppTransactionMechanicServlet", McoinEndpoints::transactionMechanic);
        context(server, "/inAppOpenTransactionServlet", McoinEndpoints::openTransaction);
        context(server, "/inAppCheckPasswordServlet", McoinEndpoints::checkPassword);
        context(server, "/inAppGetStatusServlet", McoinEndpoints::status);
    }

    /**
     * A partner sells at a price point: country, price in cents ("0" for any price), operator, the
     * short code ("large account") the MO text goes to, and the mechanic (MO or MT).
     */
    public static void addPricePoint(String partnerRoleId, String partnerPassword, String countryId, String price,
                                     String operatorId, String largeAccount, int direction) {
        PricePoint pricePoint = new PricePoint();
        pricePoint.partnerRoleId = partnerRoleId;
        pricePoint.partnerPassword = partnerPassword;
        pricePoint.countryId = countryId;
        pricePoint.price = price;
        pricePoint.operatorId = operatorId;
        pricePoint.largeAccount = largeAccount;
        pricePoint.direction = direction;
        pricePoints.add(pricePoint);
    }

    /** The password the operator texted to the phone of an MT transaction, or null. */
    public static String password(String txId) {
        Transaction transaction = transactions.get(txId);
        return transaction == null ? null : transaction.password;
    }

    /** The operator has charged the transaction: the status poll answers paid from now on. */
    public static void pay(String txId) {
        transactions.get(txId).paid = true;
    }

    private static void context(HttpServer server, String path, Function<Map<String, String>, String> answer) {
        server.createContext(PATH + path, exchange -> StandInServer.send(exchange, 200, answer.apply(query(exchange))));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static boolean isPartner(Map<String, String> q) {
        for (PricePoint p : pricePoints) {
            if (p.partnerRoleId.equals(q.get("PartnerRoleId")) && p.partnerPassword.equals(q.get("Password"))) {
                return true;
            }
        }
        return false;
    }

    /** The partner's price point for the request's country, price and (when given) operator and mechanic. */
    private static PricePoint find(Map<String, String> q, String direction) {
        for (PricePoint p : pricePoints) {
            if (p.partnerRoleId.equals(q.get("PartnerRoleId")) && p.countryId.equals(q.get("CountryId"))
                    && (p.price.equals(q.get("PurchaseValue")) || p.price.equals("0"))
                    && (!q.containsKey("OpId") || p.operatorId.equals(q.get("OpId")))
                    && (direction == null || String.valueOf(p.direction).equals(direction))) {
                return p;
            }
        }
        return null;
    }

    // version line, then <countryId>.<price>.<operatorId>=<largeAccount> for the partner's country
    private static String pricePoints(Map<String, String> q) {
        if (!isPartner(q)) {
            return "-3";
        }
        StringBuilder body = new StringBuilder("version=1");
        for (PricePoint p : pricePoints) {
            if (p.partnerRoleId.equals(q.get("PartnerRoleId")) && p.countryId.equals(q.get("CountryId"))) {
                body.append('\n').append(p.countryId).append('.').append(p.price).append('.')
                        .append(p.operatorId).append('=').append(p.largeAccount);
            }
        }
        return body.toString();
    }

    // <direction>,<operatorId>
    private static String transactionMechanic(Map<String, String> q) {
        if (!isPartner(q)) {
            return "-3";
        }
        PricePoint p = find(q, null);
        return p == null ? "-4" : p.direction + "," + p.operatorId;
    }

    // the new transaction id; MT texts a password to Destination
    private static String openTransaction(Map<String, String> q) {
        if (!isPartner(q)) {
            return "-3";
        }
        PricePoint p = find(q, q.get("Direction"));
        if (p == null) {
            return "-4";
        }
        Transaction transaction = new Transaction();
        transaction.pricePoint = p;
        String txId = "TX" + nextId.getAndIncrement();
        if (p.direction == MT) {
            String destination = q.get("Destination");
            if (destination == null || destination.isEmpty()) {
                return "-1";
            }
            transaction.password = String.format("%04d", random.nextInt(10000));
        } else {
            transaction.keyword = "PAY" + txId.substring(2);
        }
        transactions.put(txId, transaction);
        return txId;
    }

    // 1 when the password is the one texted, else -9
    private static String checkPassword(Map<String, String> q) {
        Transaction transaction = transactions.get(q.get("TxId"));
        if (transaction == null || transaction.password == null) {
            return "-10";
        }
        if (!transaction.password.equals(q.get("ClientPass"))) {
            return "-9";
        }
        transaction.passwordChecked = true;
        return "1";
    }

    // 4 when paid; else the phase: MO 200,<keyword>,<largeAccount>; MT 201 password sent, 203 confirming
    private static String status(Map<String, String> q) {
        Transaction transaction = transactions.get(q.get("TxId"));
        if (transaction == null) {
            return "-10";
        }
        if (transaction.paid) {
            return "4";
        }
        if (transaction.pricePoint.direction == MO) {
            return "200," + transaction.keyword + "," + transaction.pricePoint.largeAccount;
        }
        return transaction.passwordChecked ? "203" : "201";
    }
}
