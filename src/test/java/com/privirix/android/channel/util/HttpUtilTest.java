/*
 * Runs HttpUtil.sendHttpRequest against a local HttpServer and checks both what reaches the server
 * and which callback fires. The handler stores the request's method, Content-Type, X-Token header
 * and body in seen. It answers 200 with a two-line JSON body on /ok and 404 on any other path.
 * send blocks on a latch until one callback has filled its result array, so assertions about seen
 * and the result only run after the whole exchange has finished.
 */
package com.privirix.android.channel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpUtilTest {
    private HttpServer server;
    /**
     * Written by the server's handler thread and read by the test after send returns.
     */
    private final Map<String, String> seen = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which send reads back through getAddress when
        // it builds the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.put("method", exchange.getRequestMethod());
            seen.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
            seen.put("token", exchange.getRequestHeaders().getFirst("X-Token"));
            seen.put("body", body);
            boolean ok = exchange.getRequestURI().getPath().equals("/ok");
            // The newline inside the /ok reply shows how HttpUtil joins response lines: the
            // success callback receives the body without it.
            byte[] reply = (ok ? "{\"code\":200,\n\"data\":{}}" : "{\"code\":404}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 404, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stopping with no delay frees the port before the next test creates a fresh server.
        server.stop(0);
    }

    private String[] send(String path, HttpUtil.Method method, String body) throws Exception {
        // Slots: outcome, response body, and status, which only the error callback sets.
        final String[] result = new String[3];
        final CountDownLatch done = new CountDownLatch(1);
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Token", "t1");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        HttpUtil.sendHttpRequest(url, headers, body, method, null, null, new HttpUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                result[0] = "success";
                result[1] = response;
                done.countDown();
            }

            @Override
            public void onError(int status, String response, Exception e) {
                result[0] = "error";
                result[1] = response;
                result[2] = String.valueOf(status);
                done.countDown();
            }
        });
        // Fails instead of hanging if neither callback runs within 15 seconds.
        assertTrue(done.await(15, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void okBodyReachesOnSuccessJoinedAndNonOkStatusReachesOnError() throws Exception {
        String[] ok = send("/ok", HttpUtil.Method.POST, "{\"a\":1}");
        assertEquals("success", ok[0]);
        assertEquals("{\"code\":200,\"data\":{}}", ok[1]);
        assertEquals("POST", seen.get("method"));
        // Content-Type is not among the headers passed in, so HttpUtil adds application/json on
        // its own.
        assertEquals("application/json", seen.get("type"));
        assertEquals("t1", seen.get("token"));
        assertEquals("{\"a\":1}", seen.get("body"));

        String[] missing = send("/missing", HttpUtil.Method.GET, null);
        assertEquals("error", missing[0]);
        assertEquals("404", missing[2]);
        assertEquals("{\"code\":404}", missing[1]);
        assertEquals("GET", seen.get("method"));
    }
}
