package com.syranor.EngineV4s;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syranor.EchoServer;
import com.syranor.GameTestBase;
import com.syranor.EngineV4s.utils.GaHTTP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Jobs 14 and 15: GaHTTP requests and downloads as the engine makes them, against EchoServer. */
public class HttpTest extends GameTestBase {
    private EchoServer server;

    @Before
    public void serve() throws Exception {
        server = new EchoServer();
    }

    @After
    public void stop() {
        server.close();
    }

    /** The handlers answer through the main looper, so it is idled while waiting (at most 5 s). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int send(int id) throws InterruptedException {
        GaJNI.requestHTTP(id);
        await(() -> GaJNI.updateHTTP(id) != 1);
        return GaJNI.updateHTTP(id);
    }

    @Test
    public void requestPostsFormWithHeadersAndIsClosed() throws Exception {
        int id = GaJNI.openHTTP(server.url("/form"), 1);
        GaJNI.addHeaderHTTP(id, "X-Key", "v1".getBytes());
        GaJNI.addPostDataHTTP(id, "a", "1 2".getBytes());
        assertEquals(1, GaJNI.updateHTTP(id));
        assertEquals(2, send(id));
        assertEquals("POST:a=1+2", new String(GaJNI.getHTTP(id)));
        assertEquals("v1", server.headers.get(0).getFirst("X-Key"));
        assertEquals(1, GaJNI.closeHTTP(id));
        assertEquals(0, GaJNI.updateHTTP(id));
        assertNull(GaJNI.getHTTP(id));
    }

    @Test
    public void requestKinds() throws Exception {
        // No post data: a GET.
        int get = GaJNI.openHTTP(server.url("/get"), 1);
        send(get);
        assertEquals("GET:", new String(GaJNI.getHTTP(get)));

        // WCF posts its fields, URL-encoded, as JSON.
        int wcf = GaJNI.openHTTP_Wcf(server.url("/wcf"), 1);
        GaJNI.addPostDataHTTP(wcf, "k", "a b&".getBytes());
        send(wcf);
        assertEquals("POST:{\"k\":\"a+b%26\"}", new String(GaJNI.getHTTP(wcf)));
        assertEquals("application/json", server.headers.get(1).getFirst("Content-Type"));

        // WCF with no fields fails at once: done, no data, and closeHTTP keeps the entry.
        int empty = GaJNI.openHTTP_Wcf(server.url("/wcf"), 1);
        GaJNI.requestHTTP(empty);
        assertEquals(2, GaJNI.updateHTTP(empty));
        assertNull(GaJNI.getHTTP(empty));
        assertEquals(0, GaJNI.closeHTTP(empty));
        assertEquals(2, GaJNI.updateHTTP(empty));
    }

    @Test
    public void errorStatusReadsAsFailure() throws Exception {
        int id = GaJNI.openHTTP(server.url("/missing"), 1);
        assertEquals(2, send(id));
        assertNull(GaJNI.getHTTP(id));
        assertEquals(0, GaJNI.closeHTTP(id));
    }

    @Test
    public void syncRequestFromGLThreadWaitsForAnswer() throws Exception {
        int id = GaJNI.openHTTP(server.url("/sync"), 5000);
        Thread gl = new Thread(() -> GaJNI.requestSyncHTTP(id));
        gl.start();
        await(() -> !gl.isAlive());
        assertEquals(2, GaJNI.updateHTTP(id));
        assertEquals("GET:", new String(GaJNI.getHTTP(id)));
    }

    @Test
    public void httpProtocolSwapsPlusAndReportsFalse() throws Exception {
        byte[] answer = GaHTTP.httpProtocol(server.url("/p"), "a+b".getBytes(), 2000);
        assertEquals("POST:data=a+b&encoding_type=1&security_type=1", new String(answer));
        assertEquals("application/x-www-form-urlencoded", server.headers.get(0).getFirst("Content-type"));

        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        assertEquals("FALSE", new String(GaHTTP.httpProtocol("http://127.0.0.1:" + closed + "/", "x".getBytes(), 2000)));
    }

    private int download(String path, String save, String md5) throws InterruptedException {
        int id = GaJNI.downloadHTTP(server.url(path), save, md5, 0);
        await(() -> GaJNI.updateHTTP(id) != 1);
        return id;
    }

    @Test
    public void downloadChecksMd5AndSaves() throws Exception {
        int id = download("/file", "dl/a.bin", GaHTTP.getMD5("GET:"));
        assertEquals("GET:", new String(GaJNI.getHTTP(id)));
        assertEquals(1, GaJNI.closeHTTP(id));
        assertEquals("GET:", new String(Files.readAllBytes(new File(activity.getFilesDir(), "dl/a.bin").toPath())));
    }

    @Test
    public void downloadRules() throws Exception {
        // A wrong MD5 gives -1, saves nothing and drops the entry.
        int bad = download("/file", "b.bin", "0123");
        assertEquals(-1, GaJNI.closeHTTP(bad));
        assertEquals(0, GaJNI.updateHTTP(bad));
        assertFalse(new File(activity.getFilesDir(), "b.bin").exists());

        // A failed download returns 0.
        assertEquals(0, GaJNI.closeHTTP(download("/missing", "m.bin", "")));

        // "caches/" goes to the internal cache, or to the external one when it has free space.
        assertEquals(1, GaJNI.closeHTTP(download("/file", "caches/c/i.bin", "")));
        assertTrue(new File(activity.getCacheDir(), "c/i.bin").exists());
        ShadowStatFs.registerStats(activity.getExternalCacheDir(), 10, 10, 10);
        assertEquals(1, GaJNI.closeHTTP(download("/file", "caches/c/e.bin", "")));
        assertTrue(new File(activity.getExternalCacheDir(), "c/e.bin").exists());
    }
}
