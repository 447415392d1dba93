// Part of the stand-in for the school web service, which can't be had here.
//
// Keystore: stubs/keystore.jks (type JKS), store and key password "stubpass". Made with:
//   keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 36500 -dname CN=stub
//     -ext SAN=dns:api.example,dns:api.school-portal.example,dns:portal.example,
//       dns:portal.school.example,dns:school-services.example,dns:sites.campus-portal.example,
//       dns:sites.portal.example,dns:sites.school-portal.example,dns:api.campus.example,
//       dns:api.homework.example,dns:leave-service.example,dns:portal.campus-app.example,
//       dns:services.example,ip:127.0.0.1   (one argument, no spaces)
//     -keystore stubs/keystore.jks -storetype JKS -storepass stubpass -keypass stubpass
//   keytool -exportcert -alias stub -keystore stubs/keystore.jks -storepass stubpass -file /tmp/stub.cer
//   keytool -importcert -noprompt -alias stub-trust -file /tmp/stub.cer
//     -keystore stubs/keystore.jks -storetype JKS -storepass stubpass
// The "stub-trust" entry lets the app's JVM use the same file as its trust store.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Serves the web service acts over HTTPS (port 443), and its files over HTTP (port 80) too, on 127.0.0.1. */
public class StubServer {
    static final char[] PASSWORD = "stubpass".toCharArray();

    /** All known acts by name. */
    static final Map<String, Act> ACTS = new HashMap<>();

    static {
        // One line per area.
        LoginActs.register(ACTS);
        SchoolActs.register(ACTS);
        OutsideActs.register(ACTS);
        GalleryActs.register(ACTS);
        LeaveActs.register(ACTS);
        FeeSyllabusActs.register(ACTS);
        ProfileActs.register(ACTS);
        UploadActs.register(ACTS);
        LibraryActs.register(ACTS);
        NoticeActs.register(ACTS);
        EventActs.register(ACTS);
    }

    /** The tables, loaded once at start. */
    static Db DB;

    private static boolean started;

    /** Starts both servers; a second call does nothing. */
    public static synchronized void start() throws Exception {
        if (started) return;
        DB = new Db(Paths.get(System.getProperty("stub.data", "stubs/server/data")));

        HttpHandler handler = StubServer::handle;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/files/", handler);
        http.setExecutor(pool());

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", handler);
        https.setExecutor(pool());

        // Start from a daemon thread: the servers' dispatcher threads inherit that,
        // so a test JVM can exit while they run.
        Thread starter = new Thread(() -> {
            http.start();
            https.start();
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
        started = true;
    }

    public static void main(String[] a) throws Exception {
        start();
        Thread.currentThread().join(); // wait forever
    }

    /** Small pool of daemon threads, so a test JVM can exit. */
    private static ExecutorService pool() {
        return Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "stubs/keystore.jks"))) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        // Sets up the JDK's TLS classes now: once Robolectric adds its security providers to the
        // JVM, they would fail to set up.
        ctx.createSSLEngine().getSession();
        return ctx;
    }

    /** Handles one request: a plain file under /files/, or an act. */
    private static void handle(HttpExchange ex) throws IOException {
        try {
            // Set by a test to stand for a network failure: the connection closes with no reply.
            if (Boolean.getBoolean("stub.down")) return;
            Map<String, String> p = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                try (InputStream in = ex.getRequestBody()) {
                    parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
                }
            }
            String path = ex.getRequestURI().getPath();
            String actName = p.get("act");
            if (actName == null && path.startsWith("/files/")) {
                sendFile(ex, path.substring("/files/".length()));
                return;
            }
            Act act = actName == null ? null : ACTS.get(actName);
            if (act == null) {
                send(ex, 404, Json.fail("Unknown act " + (actName == null ? "" : actName)));
                return;
            }
            Object reply;
            try {
                reply = act.handle(p);
            } catch (Exception e) {
                send(ex, 500, Json.fail(String.valueOf(e.getMessage())));
                return;
            }
            send(ex, 200, reply);
        } finally {
            ex.close();
        }
    }

    /** Adds the pairs of a form-encoded string (a=1&b=2) to the map. */
    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, Object reply) throws IOException {
        byte[] body = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sends a file from stubs/server/files/ (next to the data folder). */
    private static void sendFile(HttpExchange ex, String name) throws IOException {
        Path dir = Paths.get(System.getProperty("stub.data", "stubs/server/data")).resolveSibling("files");
        Path f = dir.resolve(name);
        if (name.isEmpty() || name.contains("/") || !Files.isRegularFile(f)) {
            send(ex, 404, Json.fail("No file " + name));
            return;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") ? "image/jpeg"
                : lower.endsWith(".pdf") ? "application/pdf"
                : lower.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream";
        byte[] body = Files.readAllBytes(f);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
