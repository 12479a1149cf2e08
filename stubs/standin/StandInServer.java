/*
 * Stand-in for the game's servers: one HTTPS server on this machine that answers the *.example
 * hosts the code calls (channel log, activation, login, pay, config, agreement, QQ group,
 * heartbeat, ad config, analytics receiver), in the formats the code reads, from what each
 * request carries. The JVM reaches it through the hosts file and the self-signed certificate the
 * build makes (system properties jdk.net.hosts.file, javax.net.ssl.trustStore, standin.keystore,
 * standin.ip). Each area's answers live in a Routes class of this package.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class StandInServer {

    /** What one request carries. */
    public static final class Request {
        public final String host;
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(HttpExchange exchange) throws Exception {
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getQuery();
            headers = exchange.getRequestHeaders();
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** The body as a JSON object, or an empty one when it is not JSON. */
        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (Exception e) {
                return new JSONObject();
            }
        }
    }

    /** One area's answers: null when the request is not one of its own. */
    public interface Routes {
        Reply answer(Request request) throws Exception;
    }

    /** An HTTP status and a JSON body. */
    public static final class Reply {
        public final int status;
        public final String body;

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        /** HTTP 200 with {"code":code,"message":message,"data":data}. */
        public static Reply code(int code, String message, Object data) throws Exception {
            JSONObject json = new JSONObject().put("code", code).put("message", message);
            if (data != null) {
                json.put("data", data);
            }
            return new Reply(200, json.toString());
        }
    }

    private static final Routes[] ROUTES = {
        new AnalyticsRoutes(),
        new AdRoutes(),
        new ChannelRoutes(),
        new ShareRoutes(),
    };

    private static HttpsServer server;

    private StandInServer() {
    }

    /**
     * One line ("METHOD url body") for each request answered so far. Each Robolectric sandbox
     * loads this class anew, so the list lives in the system properties, which all of them share,
     * as does the mark of the running server.
     */
    @SuppressWarnings("unchecked")
    public static List<String> requests() {
        return (List<String>) System.getProperties().computeIfAbsent("standin.requests",
                key -> Collections.synchronizedList(new ArrayList<String>()));
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null || System.getProperty("standin.running") != null) {
            return;
        }
        char[] password = System.getProperty("standin.keystore.password", "standin").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        String ip = System.getProperty("standin.ip", "127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.setExecutor(Executors.newCachedThreadPool());
        https.createContext("/", StandInServer::serve);
        https.start();
        server = https;
        System.setProperty("standin.running", ip);
    }

    private static void serve(HttpExchange exchange) {
        try {
            Request request = new Request(exchange);
            Reply reply = null;
            for (Routes routes : ROUTES) {
                reply = routes.answer(request);
                if (reply != null) {
                    break;
                }
            }
            if (reply == null) {
                reply = new Reply(404, "{\"code\":404,\"message\":\"not found\"}");
            }
            String line = request.method + " https://" + request.host + request.path
                    + (request.query == null ? "" : "?" + request.query)
                    + (request.body.isEmpty() ? "" : " " + request.body);
            System.out.println("[server] " + line + " -> " + reply.status + " " + reply.body);
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            requests().add(line);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }
}
