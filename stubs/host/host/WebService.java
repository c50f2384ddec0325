// Stand-in for the app's web service (AppPreferences.DOMAIN_URL) and for the visit API, which
// can't be had here: a JDK HttpServer on loopback that keeps members, sessions, push keys and
// visit counts in memory. start() points the app at it: domainUrl through the tdc.domainUrl
// property, the visit API's fixed host through http.proxyHost/http.proxyPort.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class WebService {

    public static final class Member {
        public final String id;
        final String password;
        public final String encrypted;
        final String authKey;
        public volatile String pushKey;

        Member(String id, String password, String authKey) {
            this.id = id;
            this.password = password;
            this.encrypted = encrypt(password);
            this.authKey = authKey;
        }

        boolean accepts(String password, String passwordType) {
            return ("encrypted".equals(passwordType) ? encrypted : this.password).equals(password);
        }
    }

    public static final Map<String, Member> members = new ConcurrentHashMap<>();
    /** SESSION cookie value to member id. */
    public static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Visits counted by program_cd. */
    public static final Map<String, Integer> visits = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        handle("/home/common/loginPs.do", exchange -> {
            Map<String, String> form = form(exchange);
            Member member = members.get(form.getOrDefault("memId", ""));
            boolean ok = member != null && member.accepts(form.get("memPasswd"), form.get("passwordType"));
            if (ok) startSession(exchange, member);
            return new JSONObject().put("result", ok ? "SUC" : "FAIL").toString();
        });
        handle("/home/authkey/loginPs.do", exchange -> {
            JSONObject request = new JSONObject(body(exchange));
            Member member = members.values().stream()
                    .filter(m -> m.authKey.equals(request.optString("auth_key"))).findFirst().orElse(null);
            JSONObject answer = new JSONObject().put("isOk", member != null ? "Y" : "N");
            if (member != null) {
                startSession(exchange, member);
                answer.put("userInfo", new JSONObject().put("email", member.id).put("pswd", member.encrypted));
            }
            return answer.toString();
        });
        handle("/home/push/pushRegi.do", exchange -> {
            Map<String, String> form = form(exchange);
            Member member = members.get(form.getOrDefault("memId", ""));
            boolean ok = member != null && member.accepts(form.get("memPasswd"), form.get("passwordType"));
            if (ok) member.pushKey = form.get("pushKey");
            return ok ? "OK\nregistered" : "FAIL";
        });
        handle("/rest/v1/visit", exchange -> {
            visits.merge(new JSONObject(body(exchange)).getString("program_cd"), 1, Integer::sum);
            return "{\"result\":\"OK\"}";
        });
        server.start();
        String port = String.valueOf(server.getAddress().getPort());
        System.setProperty("tdc.domainUrl", "http://127.0.0.1:" + port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
    }

    public static Member addMember(String id, String password, String authKey) {
        Member member = new Member(id, password, authKey);
        members.put(id, member);
        return member;
    }

    static String encrypt(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void startSession(HttpExchange exchange, Member member) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, member.id);
        exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/; HttpOnly");
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body(exchange).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private interface Answer {
        String to(HttpExchange exchange) throws Exception;
    }

    /** Serves path with the answer's text, or a 500 when the request can't be read. */
    private static void handle(String path, Answer answer) {
        server.createContext(path, exchange -> {
            int status = 200;
            String body;
            try {
                body = answer.to(exchange);
            } catch (Exception e) {
                status = 500;
                body = e.toString();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }
}
