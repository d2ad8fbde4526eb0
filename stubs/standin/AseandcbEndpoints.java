/*
 * Stand-in (not the real thing): the AseanDCB billing server, its Mimopay result API, the
 * TuneTalk, MIFE and TuneDCB APIs and the logo hosts that com.velledex.aseandcb and
 * com.velledex.tunedcb call, answered in the formats those packages parse. Payments answer
 * "not paid" unless a test calls setPaid(true). A game is known once registerGame() has
 * registered it (as the portal does). Each verification code or PIN sent is kept and can be read
 * with lastCode(). The library reads each address it names from the setting aseandcb.url.<host>;
 * pointAt() sets them all to this server.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class AseandcbEndpoints {
    /** Every host the two packages name; each is read from the setting aseandcb.url.HOST. */
    public static final String[] HOSTS = { "210.5.41.102", "203.0.113.10", "203.0.113.102", "203.0.113.105",
            "aseandcb.com", "paysdk.example", "developer.paysdk.example", "developer.payapi.example",
            "dcb-gateway.example", "api.payments.example", "developer.billing.example",
            "developer.dcb-gateway.example", "developer.payments.example", "logos.example", "cdn.example",
            "static.example", "media.example", "media2.example", "www.logo-host.example", "assets.example",
            "upload.wikimedia.org" };

    private static final String[] PATHS = { "/Game/API/", "/AseanDCBAPI/", "/TuneDCBAPI/", "/DcbApi/",
            "/PaymentAPI/", "/mifeapi/", "/API/GetMimopayResult.aspx", "/DCB_CheckMsisdn/", "/DCB_SendCode/",
            "/DCB_VerifyCode/", "/dcbBilling/", "/wp-content/uploads/2014/07/", "/wp-content/uploads/2015/04/",
            "/wp-content/uploads/2015/07/", "/wp-content/uploads/2016/", "/images/tunedcblogo.png", "/wikipedia/" };

    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile boolean paid;
    private static volatile String lastCode;
    /** forestID to {forestKey, title, TuneDCB id, TuneDCB secret, Telkomsel user, program, password} */
    private static final Map<String, String[]> games = new ConcurrentHashMap<>();
    /** msisdn to the verification code or PIN last sent to it */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Mimopay transaction id to its amount */
    private static final Map<String, String> mimopay = new ConcurrentHashMap<>();
    private static byte[] logo;

    public static void register(HttpServer server) {
        for (String path : PATHS) {
            server.createContext(path, AseandcbEndpoints::handle);
        }
    }

    /** Points every address setting of the two packages at the given base, e.g. StandInServer.url(). */
    public static void pointAt(String url) {
        for (String host : HOSTS) {
            System.setProperty("aseandcb.url." + host, url);
        }
    }

    /** Back to the start: unpaid, no game, no code, no transaction. */
    public static void reset() {
        paid = false;
        lastCode = null;
        games.clear();
        codes.clear();
        mimopay.clear();
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static boolean isPaid() {
        return paid;
    }

    /** Registers a game as the portal does; the server hands out its TuneDCB and Telkomsel accounts. */
    public static void registerGame(String forestId, String forestKey, String title) {
        games.put(forestId, new String[] { forestKey, title, "TT" + forestId, token(), "TS" + forestId,
                "P" + forestId, token() });
    }

    /** The TuneDCB account {id, secret} the server handed out for a registered game. */
    public static String[] tuneDcbAccount(String forestId) {
        String[] game = games.get(forestId);
        return new String[] { game[2], game[3] };
    }

    /** The verification code or PIN this server last sent. */
    public static String lastCode() {
        return lastCode;
    }

    /** A Mimopay payment the SDK placed; amount is null for a voucher. */
    public static void mimopayTransaction(String transactionId, String amount) {
        mimopay.put(transactionId, amount == null ? "0" : amount);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        if (path.endsWith(".png")) {
            // a byte stream, as a device's URL.getContent() hands it to BitmapFactory (a JVM would make "image/png" an AWT image)
            StandInServer.send(exchange, 200, "application/octet-stream", logo());
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
        String operator = path.startsWith("/AseanDCBAPI/") ? path.split("/")[2] : "";
        String answer;
        if (name.equals("addtransaction.aspx")) {
            answer = "OK";
        } else if (path.equals("/Game/API/GetTitle.aspx")) {
            String[] game = games.get(String.valueOf(q.get("forestID")));
            answer = game == null ? "Game not Exist" : game[0].equals(q.get("forestKey")) ? "OK;" + game[1] : "Error";
        } else if (path.equals("/Game/API/GetInfo.aspx")) {
            String[] game = games.get(String.valueOf(q.get("forestID")));
            answer = game == null ? "Game not Exist"
                    : "telkomsel".equals(q.get("telco")) ? "OK;" + game[4] + ";" + game[5] + ";" + game[6]
                    : "OK;" + game[2] + ";" + game[3];
        } else if (path.equals("/Game/API/TuneDCB/GetInfo.aspx")) {
            answer = "Game not Exist";
            for (String[] game : games.values()) {
                if (game[2].equals(q.get("appsid")) && game[3].equals(q.get("appssecret"))) {
                    answer = "OK;" + game[1];
                }
            }
        } else if (name.equals("notification.aspx")) {
            String code = send(q.get("msisdn"));
            answer = path.startsWith("/TuneDCBAPI/") ? "OK," + token() + "," + code : "OK," + token();
        } else if (name.equals("verifycode.aspx")) {
            String sent = codes.get(String.valueOf(q.get("msisdn")));
            answer = sent == null ? "NOTDELIVER" : sent.equals(q.get("code")) ? "VALID" : "INVALID";
        } else if (name.equals("validatemsisdn.aspx")) {
            boolean valid = String.valueOf(q.get("msisdn")).matches("60[0-9]{8,11}")
                    && !isBlank(q.get("fullname")) && !isBlank(q.get("icnumber"));
            answer = valid ? "valid" : "invalid";
        } else if (name.equals("payment.aspx") && path.startsWith("/mifeapi/")) {
            answer = paid ? "success" : "fail";
        } else if (name.equals("payment.aspx")) {
            String[] words = operator.equals("AIS") ? new String[] { "Completed", "Failed" }
                    : operator.matches("Maxis|M1|Codapay") ? new String[] { "0", "1" } : new String[] { "OK", "FAIL" };
            answer = (paid ? words[0] : words[1]) + "," + token();
        } else if (name.equals("sendsms.aspx")) {
            send(q.get("msisdn"));
            answer = "success";
        } else if (name.equals("validatecode.aspx")) {
            answer = q.get("code") != null && q.get("code").equals(codes.get(String.valueOf(q.get("msisdn")))) ? "valid" : "not valid";
        } else if (name.equals("checkmsisdn.aspx")) {
            answer = "105";
        } else if (name.equals("sendcode.aspx")) {
            send(q.get("msisdn"));
            answer = "100";
        } else if (name.equals("checkcode.aspx")) {
            answer = q.get("Code") != null && q.get("Code").equals(codes.get(String.valueOf(q.get("msisdn")))) ? "100" : "102";
        } else if (name.equals("tunebilling.aspx")) {
            answer = token() + "," + (paid ? "100" : "FAIL");
        } else if (name.equals("getmimopayresult.aspx")) {
            String amount = mimopay.get(String.valueOf(q.get("trid")));
            answer = amount == null ? "Failed;50002:0" : paid ? "Success;50000:" + amount : "Failed;51006:" + amount;
        } else {
            StandInServer.send(exchange, 404, "Not Found");
            return;
        }
        StandInServer.send(exchange, 200, answer);
    }

    private static String send(String msisdn) {
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        codes.put(String.valueOf(msisdn), code);
        lastCode = code;
        return code;
    }

    private static String token() {
        return Long.toString(Math.abs(RANDOM.nextLong()), 36);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    /** A plain placeholder logo: one solid green rectangle. */
    private static synchronized byte[] logo() throws IOException {
        if (logo == null) {
            BufferedImage image = new BufferedImage(63, 30, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x47, 0xae, 0x33));
            g.fillRect(0, 0, 63, 30);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            logo = out.toByteArray();
        }
        return logo;
    }
}
