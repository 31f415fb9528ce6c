package com.quarinor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs the stand-ins of the servers that the app names, on 127.0.0.1 over HTTPS, under the host
 * names the code uses (the JVM is given target/standin/hosts and the stand-in's trust store, see
 * build/standins.sh). Each stand-in keeps its data in memory. A run or a test reaches what a
 * stand-in keeps (an SMS code that was "sent", a session to expire) through its /standin/ paths.
 * They run in a process of their own (see StandInListener), away from the host's security
 * providers; a second start finds the ports taken and leaves the running ones.
 */
public final class StandIns {

    public static final String STORE_PASSWORD = "standin";

    private static final int[] PORTS = {443, 20009, 2580, 20011, 20016, 20017};

    private static boolean started;

    /** A session of the service: good at every stand-in that checks the session headers. */
    public static final class Session {
        String userId;
        long expires;
    }

    /** The live sessions by token, shared by the user-account and the scale stand-ins. */
    static final Map<String, Session> SESSIONS = new java.util.concurrent.ConcurrentHashMap<>();

    /** Opens a session for the user and answers its token. */
    static String newSession(String userId, long life) {
        Session session = new Session();
        session.userId = userId;
        session.expires = System.currentTimeMillis() + life;
        String token = java.util.UUID.randomUUID().toString();
        SESSIONS.put(token, session);
        return token;
    }

    private StandIns() {
    }

    /** Starts the stand-ins and keeps the process alive for them. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-ins ready");
        Thread.currentThread().join();
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        try {
            SSLContext ssl = sslContext();
            AccountStandIn accounts = new AccountStandIn();
            Dispatcher dispatcher = new Dispatcher(accounts, new HermesStandIn(),
                    new ScaleStandIn(accounts), new AdStandIn());
            for (int port : PORTS) {
                HttpsServer server;
                try {
                    server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                } catch (BindException e) {
                    continue;
                }
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread thread = new Thread(r, "standin-" + port);
                    thread.setDaemon(true);
                    return thread;
                }));
                server.createContext("/", dispatcher);
                server.start();
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-ins did not start", e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/standin/keystore.p12")) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** A GET or POST on a stand-in's own /standin/ path, as a run or a test makes it. */
    public static String control(String method, String url) {
        try {
            java.net.HttpURLConnection conn =
                    (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            conn.setRequestMethod(method);
            try (InputStream in = conn.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(url, e);
        }
    }

    /** A request as the stand-ins see it. */
    public static final class Call {
        public final String host;
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final HttpExchange exchange;
        public final byte[] body;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            host = hostHeader == null ? "" : hostHeader.replaceAll(":\\d+$", "");
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            body = readAll(exchange.getRequestBody());
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
    }

    /** A stand-in: answers the calls that are its own, and null for all others. */
    public interface Service {
        /** The answer: a String (JSON or a page) or bytes; null when the call is not its own. */
        Object answer(Call call) throws IOException;
    }

    /** Hands each exchange to the stand-in that answers it. */
    private static final class Dispatcher implements HttpHandler {
        private final Service[] services;

        Dispatcher(Service... services) {
            this.services = services;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Object answer = null;
            int status = 200;
            try {
                Call call = new Call(exchange);
                for (int i = 0; i < services.length && answer == null; i++) {
                    answer = services[i].answer(call);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                answer = "{\"error\":\"500\",\"status\":500}";
            }
            if (answer == null) {
                status = 404;
                answer = "{\"error\":\"404\",\"status\":404}";
            }
            byte[] bytes = answer instanceof byte[] ? (byte[]) answer
                    : answer.toString().getBytes(StandardCharsets.UTF_8);
            String type = answer instanceof byte[] ? "application/octet-stream"
                    : answer.toString().startsWith("<") ? "text/html; charset=utf-8"
                    : "application/json; charset=utf-8";
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
