/*
 * Exercises HttpConnection against a local HttpServer that records each request and a Handler that
 * collects the messages HttpConnection sends back. Every request reaches the single context at
 * "/", which appends the method, the "who" header and the body to seen. It answers with a PNG for
 * paths ending in .png and with a two-line text otherwise. The handler runs on its own
 * HandlerThread, so the test thread waits on the results queue through next() instead of on a
 * looper. Each test checks the message kind and payload first, then the request the server saw.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {
    private HttpServer server;
    private String base;
    private final LinkedBlockingQueue<String> seen = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<Message> results = new LinkedBlockingQueue<>();
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(body);
            String who = ex.getRequestHeaders().getFirst("who");
            // A GET with no who header and no body records "GET  ", with two spaces, and the
            // assertions compare against exactly that.
            seen.add(ex.getRequestMethod() + " " + (who == null ? "" : who) + " " + body);
            byte[] out = ex.getRequestURI().getPath().endsWith(".png") ? png() : "ok\nthere".getBytes();
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        HandlerThread t = new HandlerThread("results");
        t.start();
        // Copies go into results because the looper recycles a Message once handleMessage returns;
        // DID_START is dropped so that each test sees only the outcome.
        handler = new Handler(t.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != HttpConnection.DID_START) {
                    results.add(Message.obtain(msg));
                }
            }
        };
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private Message next() throws InterruptedException {
        // Waits up to 10 s and fails with "no result" rather than handing back null.
        Message m = results.poll(10, TimeUnit.SECONDS);
        assertTrue("no result", m != null);
        return m;
    }

    @Test
    public void getPutAndBitmapReachServerAndHandler() throws Exception {
        new HttpConnection(handler).get(base + "a");
        Message m = next();
        assertEquals(HttpConnection.DID_SUCCEED, m.what);
        // The GET result string holds the response's two lines joined without their line break.
        assertEquals("okthere", m.obj);
        assertEquals("GET  ", seen.poll(5, TimeUnit.SECONDS));

        new HttpConnection(handler).put(base + "b", "payload");
        assertEquals(HttpConnection.DID_SUCCEED, next().what);
        assertEquals("PUT  payload", seen.poll(5, TimeUnit.SECONDS));

        new HttpConnection(handler).bitmap(base + "c.png");
        m = next();
        assertEquals(HttpConnection.DID_SUCCEED, m.what);
        assertTrue(m.obj instanceof Bitmap);
        assertEquals("GET  ", seen.poll(5, TimeUnit.SECONDS));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void postSendsHeadersMultipartAndPlainData() throws Exception {
        // The two lists pair header names with values, so the server records who as "me" and an
        // empty body.
        new HttpConnection(handler).post(base + "p", Arrays.asList("who"), Arrays.asList("me"));
        Message m = next();
        assertEquals(HttpConnection.DID_SUCCEED, m.what);
        assertTrue(m.obj instanceof StringBuffer);
        assertEquals("POST me ", seen.poll(5, TimeUnit.SECONDS));

        new HttpConnection(handler).post(base + "m", Arrays.asList("n"), Arrays.asList("v"), "ATTACHED", "file1");
        m = next();
        assertEquals(HttpConnection.DID_SUCCEED, m.what);
        // The multipart post reports a map whose "connData" entry keeps the response with its line
        // break.
        List<String> data = ((Map<String, List<String>>) m.obj).get("connData");
        assertEquals("ok\nthere", data.get(0));
        String body = seen.poll(5, TimeUnit.SECONDS);
        assertTrue(body, body.contains("name=\"n\"\r\n\r\nv\r\n") && body.contains("name=\"file1\"; filename=\"file\"")
                && body.contains("ATTACHED\r\n--0xKhTmLbOuNdArY--"));

        new HttpConnection(handler).post(base + "d", "plain");
        assertEquals(HttpConnection.DID_SUCCEED, next().what);
        assertTrue(seen.poll(5, TimeUnit.SECONDS).startsWith("POST  --0xKhTmLbOuNdArY"));
    }

    // A refused connection is told once: no response read after it, no timeout message later.
    @Test
    public void refusedMultipartPostReportsOneErrorOnly() throws Exception {
        int port;
        // Binding a socket and closing it again leaves a port that has no listener, so the
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        HttpConnection c = new HttpConnection(handler);
        c.SetTimeout(300);
        c.post("http://127.0.0.1:" + port + "/m", Arrays.asList("n"), Arrays.asList("v"), "ATTACHED", "file1");
        assertEquals(HttpConnection.DID_ERROR, next().what);
        // The one-second wait outlasts the 300 ms timeout, so any later message from the timeout
        // would show up here.
        assertNull(results.poll(1, TimeUnit.SECONDS));
    }
}
