// Stand-in for the app's web service (AppPreferences.DOMAIN_URL) and for the visit API, which
// can't be had here: a small HTTP/1.1 server on loopback that keeps members, sessions, push keys
// and visit counts in memory (headers go out as written: Set-Cookie, as a real server sends it). start() points the app at it: domainUrl through the tdc.domainUrl
// property, the visit API's fixed host through http.proxyHost/http.proxyPort.
package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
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
    /** While set, every path answers 404, as a service that is down behind its front server. */
    public static volatile boolean failing;
    private static final Map<String, Answer> answers = new HashMap<>();
    private static ServerSocket server;

    /** One request: its body in, and the SESSION cookie that the answer sets, if any. */
    private static final class Exchange {
        final String body;
        String session;

        Exchange(String body) {
            this.body = body;
        }
    }

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        handle("/home/common/loginPs.do", exchange -> {
            Member member = signedIn(form(exchange));
            if (member != null) startSession(exchange, member);
            return new JSONObject().put("result", member != null ? "SUC" : "FAIL").toString();
        });
        handle("/home/authkey/loginPs.do", exchange -> {
            JSONObject request = new JSONObject(exchange.body);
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
            Member member = signedIn(form);
            if (member != null) member.pushKey = form.get("pushKey");
            return member != null ? "OK" : "FAIL";
        });
        handle("/rest/v1/visit", exchange -> {
            visits.merge(new JSONObject(exchange.body).getString("program_cd"), 1, Integer::sum);
            return "{\"result\":\"OK\"}";
        });
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "web-service");
        acceptor.setDaemon(true);
        acceptor.start();
        String port = String.valueOf(server.getLocalPort());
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

    /** The member whose memId and memPasswd (of its passwordType) the form gives, or null. */
    private static Member signedIn(Map<String, String> form) {
        Member member = members.get(form.getOrDefault("memId", ""));
        return member != null && member.accepts(form.get("memPasswd"), form.get("passwordType")) ? member : null;
    }

    private static void startSession(Exchange exchange, Member member) {
        exchange.session = UUID.randomUUID().toString();
        sessions.put(exchange.session, member.id);
    }

    private static Map<String, String> form(Exchange exchange) {
        Map<String, String> form = new HashMap<>();
        for (String pair : exchange.body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private interface Answer {
        String to(Exchange exchange) throws Exception;
    }

    private static void handle(String path, Answer answer) {
        answers.put(path, answer);
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    /** Answers one request (origin or proxy form) with the path's answer, 404 or 500, and closes. */
    private static void serve(Socket client) {
        try (Socket socket = client; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            // Both the origin form and the absolute form that a proxy client sends are reduced to
            // the path alone, so the host named in a proxied request is never checked.
            String path = URI.create(line(in).split(" ")[1]).getPath();
            int length = 0;
            // Only a body with a Content-Length is read; a chunked request body, which an HTTP/1.1
            // server must accept, is not decoded here and reads as empty.
            for (String header; !(header = line(in)).isEmpty(); ) {
                if (header.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
            }
            Exchange exchange = new Exchange(new String(in.readNBytes(length), StandardCharsets.UTF_8));
            String status = "200 OK";
            String body;
            try {
                // The request method is ignored, so a GET and a POST to the same path get the same
                // answer.
                Answer answer = failing ? null : answers.get(path);
                body = answer != null ? answer.to(exchange) : null;
                if (body == null) {
                    status = "404 Not Found";
                    body = path;
                }
            } catch (Exception e) {
                status = "500 Internal Server Error";
                body = e.toString();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Every answer closes the connection after its one request, with no keep-alive, and
            // carries no Content-Type header.
            String head = "HTTP/1.1 " + status + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n"
                    + (exchange.session != null ? "Set-Cookie: SESSION=" + exchange.session + "; Path=/; HttpOnly\r\n" : "")
                    + "\r\n";
            out.write(head.getBytes(StandardCharsets.UTF_8));
            out.write(bytes);
        } catch (IOException e) {
            // the client went away; nothing to answer
        }
    }
}
