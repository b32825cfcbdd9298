/*
 * Runs a local HTTP server and checks the download library, its xpub library, NetworkFile and
 * UrlFileStore against it. The test class is itself the download handler: each callback appends a
 * letter-prefixed URL to events, and waitFor pumps the main looper until an expected entry
 * appears. The server answers paths containing missing with 404. It answers paths under /secure
 * without the one accepted Authorization value with a 401 Basic challenge. It answers .xpub paths
 * with a two-item list and all other paths with data: plus the path.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadLibraryTest implements DownloadLibraryItem.DownloadLibraryHandler {
    private HttpServer server;
    private String base;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            byte[] out = path.endsWith(".xpub") ? "<xpub><item src=\"p1.txt\"/><item src=\"sub/p2.txt\"/></xpub>".getBytes()
                    : ("data:" + path).getBytes();
            int code = path.contains("missing") ? 404 : 200;
            if (path.startsWith("/secure") && !"Basic dTpw".equals(auth)) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"x\"");
                code = 401;
            }
            // A length of -1 tells HttpServer that no body follows, which is used for every
            // non-200 answer.
            ex.sendResponseHeaders(code, code == 200 ? out.length : -1);
            if (code == 200) {
                ex.getResponseBody().write(out);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls up to 500 times, idling the main looper so posted callbacks run and sleeping 20 ms
     * each round, about ten seconds at most. On timeout the recorded events become the failure
     * message.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(events.toString(), done.getAsBoolean());
    }

    @Test
    public void itemsDownloadIntoTheFolderAndErrorsReachHandlers() throws Exception {
        DownloadLibrary library = new DefaultDownloadLibrary("t.lib/", "evt");
        library.init();
        library.Register(this);
        String url = base + "img/a.png";
        assertTrue(library.AddItem(url));
        // AddItem rejects a file: URL by returning false.
        assertFalse(library.AddItem("file:///x.png"));
        waitFor(() -> events.contains("U " + url));
        DownloadLibraryItem item = library.GetItem(url);
        assertTrue(item.GetLocal());
        assertTrue(item.GetFilePath().startsWith(library.GetFolder()));
        assertEquals("data:/img/a.png", new String(Files.readAllBytes(new File(item.GetFilePath()).toPath())));

        String missing = base + "missing.png";
        library.AddItem(missing);
        // A 404 produces both the failed and the not-found callbacks, and only the first item
        // counts as local.
        waitFor(() -> events.contains("F " + missing) && events.contains("N " + missing));
        assertFalse(library.GetItem(missing).GetLocal());
        assertEquals(1, library.GetNumLocalItems());
    }

    @Test
    public void xpubReportsOnceEveryListedFileIsLocal() throws Exception {
        DownloadLibrary library = new DefaultDownloadLibrary("x.lib/", "evt");
        library.init();
        String url = base + "clients/xpub/sample.xpub";
        DownloadLibraryXpub xpub = library.AddXpubLibrary(url);
        xpub.Register(this);
        waitFor(() -> events.contains("U " + url));
        assertEquals(2, xpub.GetNumItems());
        for (int i = 0; i < 2; i++) {
            assertTrue(new File(xpub.GetItem(i).GetFilePath()).exists());
        }
        // Relative src values resolve against the xpub's folder, so sub/p2.txt becomes
        // clients/xpub/sub/p2.txt.
        assertEquals(base + "clients/xpub/sub/p2.txt", xpub.GetItem(1).GetURL());
        assertTrue(xpub.GetLocal());
    }

    @Test
    public void credentialsAreSentAfterChallengeAndFilesStoredByName() throws Exception {
        File dir = Files.createTempDirectory("nf").toFile();
        NetworkFile nf = new NetworkFile();
        nf.setAuthentication("u", "p", false);
        // Credentials u and p are accepted after the 401 challenge and return OK; u with a wrong
        // password returns ERROR_AUTHENTICATION.
        assertEquals(NetworkFile.OK, nf.readFileFromNetwork(base + "secure/f", dir + "/f", false, null));
        nf.setAuthentication("u", "wrong", false);
        assertEquals(NetworkFile.ERROR_AUTHENTICATION, nf.readFileFromNetwork(base + "secure/g", dir + "/g", false, null));

        final boolean[] loaded = new boolean[1];
        UrlFileStore store = new UrlFileStore(dir.getPath(), false);
        store.SetUsernamePassword("u", "p");
        // The store names the saved file after the URL's last path segment in its directory, as
        // the file read afterwards shows.
        store.loadData(base + "secure/doc/alert.zip", (u, path, ok) -> loaded[0] = ok);
        waitFor(() -> loaded[0]);
        assertEquals("data:/secure/doc/alert.zip", new String(Files.readAllBytes(new File(dir, "alert.zip").toPath())));
    }

    /**
     * Handler letters: U update, F failed, A authentication error, N not found, P permission
     * error. Percent updates are not recorded.
     */
    public void DownloadLibraryUpdate(String url) { events.add("U " + url); }
    public void DownloadLibraryUpdatePercent(String url, int percent) { }
    public void DownloadLibraryUpdateFailed(String url, boolean retry) { events.add("F " + url); }
    public void DownloadLibraryAuthenticationError(String url) { events.add("A " + url); }
    public void DownloadLibraryFileNotFoundError(String url) { events.add("N " + url); }
    public void DownloadLibraryPermissionError(String url) { events.add("P " + url); }
}
