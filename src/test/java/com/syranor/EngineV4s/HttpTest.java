/*
 * Drives the engine's HTTP calls in GaJNI and GaHTTP against a local EchoServer, whose replies, as
 * asserted here, are the request method, a colon and the body. Each request is opened for an id,
 * given headers or post fields, started, and then polled through updateHTTP until its state leaves
 * 1. After that, getHTTP gives the body and closeHTTP gives a close code. Downloads are polled in
 * the same way, and the tests also check the checksum and where the file lands under the
 * activity's directories.
 */
package com.syranor.EngineV4s;

import static org.junit.Assert.*;

import com.syranor.EchoServer;
import com.syranor.GameTestBase;
import com.syranor.EngineV4s.utils.GaHTTP;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/** GaHTTP requests and downloads as the engine makes them. */
public class HttpTest extends GameTestBase {
    /**
     * A new server for each test instance; stop() closes it after each test.
     */
    private final EchoServer server = new EchoServer();

    public HttpTest() throws Exception {
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Starts the request, then polls updateHTTP until it stops returning 1, with the main looper
     * idled by await, and returns the state it settled on; both a good answer and an error status
     * settle on 2 here.
     */
    private int send(int id) throws InterruptedException {
        GaJNI.requestHTTP(id);
        await(() -> GaJNI.updateHTTP(id) != 1);
        return GaJNI.updateHTTP(id);
    }

    private String body(int id) {
        return new String(GaJNI.getHTTP(id));
    }

    @Test
    public void requestPostsFormWithHeaders() throws Exception {
        int id = GaJNI.openHTTP(server.url("/form"), 1);
        GaJNI.addHeaderHTTP(id, "X-Key", "v1".getBytes());
        // The space in "1 2" is form-encoded as '+', so the echoed body reads a=1+2.
        GaJNI.addPostDataHTTP(id, "a", "1 2".getBytes());
        assertEquals(2, send(id));
        assertEquals("POST:a=1+2", body(id));
        // headers.get(0) holds the headers of the first request the server received.
        assertEquals("v1", server.headers.get(0).getFirst("X-Key"));
        assertEquals(1, GaJNI.closeHTTP(id));
    }

    @Test
    public void requestKindsAndFailures() throws Exception {
        int get = GaJNI.openHTTP(server.url("/get"), 1);
        send(get);
        assertEquals("GET:", body(get));

        // WCF posts its fields, URL-encoded, as JSON; with none it fails at once.
        int wcf = GaJNI.openHTTP_Wcf(server.url("/wcf"), 1);
        GaJNI.addPostDataHTTP(wcf, "k", "a b&".getBytes());
        send(wcf);
        assertEquals("POST:{\"k\":\"a+b%26\"}", body(wcf));
        int empty = GaJNI.openHTTP_Wcf(server.url("/wcf"), 1);
        // Calls requestHTTP directly instead of send(), because with no fields the state is
        // already 2 right after the request.
        GaJNI.requestHTTP(empty);
        assertEquals(2, GaJNI.updateHTTP(empty));
        assertNull(GaJNI.getHTTP(empty));

        // An error status is a failure: no data, and closeHTTP gives 0 and keeps the entry.
        int missing = GaJNI.openHTTP(server.url("/missing"), 1);
        assertEquals(2, send(missing));
        assertNull(GaJNI.getHTTP(missing));
        assertEquals(0, GaJNI.closeHTTP(missing));
        assertEquals(2, GaJNI.updateHTTP(missing));
    }

    @Test
    public void syncRequestFromGLThreadWaitsForAnswer() throws Exception {
        int id = GaJNI.openHTTP(server.url("/sync"), 5000);
        Thread gl = new Thread(() -> GaJNI.requestSyncHTTP(id));
        gl.start();
        await(() -> !gl.isAlive());
        assertEquals("GET:", body(id));
    }

    @Test
    public void httpProtocolSendsPlusAsBangOrGivesFalse() throws Exception {
        assertEquals("POST:data=a+b&encoding_type=1&security_type=1", new String(GaHTTP.httpProtocol(server.url("/p"), "a+b".getBytes(), 2000)));
        int closed;
        // Binds a free port and closes the socket at once, so nothing listens on that port and the
        // request below cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertEquals("FALSE", new String(GaHTTP.httpProtocol("http://127.0.0.1:" + closed + "/", "x".getBytes(), 2000)));
    }

    /**
     * Like send(), but downloadHTTP itself starts the transfer; the id is returned even if await's
     * 5 s limit runs out with the state still 1.
     */
    private int download(String path, String save, String md5) throws InterruptedException {
        int id = GaJNI.downloadHTTP(server.url(path), save, md5, 0);
        await(() -> GaJNI.updateHTTP(id) != 1);
        return id;
    }

    @Test
    public void downloadChecksMd5AndSaves() throws Exception {
        // The expected checksum is that of "GET:", the text the echo server returns for a GET, so
        // the check passes.
        int id = download("/file", "dl/a.bin", GaHTTP.getMD5("GET:"));
        assertEquals("GET:", body(id));
        assertEquals(1, GaJNI.closeHTTP(id));
        assertEquals("GET:", new String(Files.readAllBytes(new File(activity.getFilesDir(), "dl/a.bin").toPath())));
    }

    @Test
    public void downloadRules() throws Exception {
        // "0123" cannot match the body's checksum: the close gives -1, the state then reads 0, and
        // no file is written.
        int bad = download("/file", "b.bin", "0123");
        assertEquals(-1, GaJNI.closeHTTP(bad));
        assertEquals(0, GaJNI.updateHTTP(bad));
        assertFalse(new File(activity.getFilesDir(), "b.bin").exists());
        // An error status closes with 0 even with an empty checksum, which a good download accepts
        // below.
        assertEquals(0, GaJNI.closeHTTP(download("/missing", "m.bin", "")));
        // "caches/" goes to the cache.
        assertEquals(1, GaJNI.closeHTTP(download("/file", "caches/c/i.bin", "")));
        // The "caches/" prefix is stripped: caches/c/i.bin lands as c/i.bin under the cache
        // directory.
        assertTrue(new File(activity.getCacheDir(), "c/i.bin").exists());
    }
}
