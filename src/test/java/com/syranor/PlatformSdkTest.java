/*
 * Checks AnBSDK's result queue as read through AnBSDKBinder's polling getters, its error-info
 * strings, HMAC and hex helpers, and httpRequest against a local echo server. The signing key is
 * static state shared by every test, so clearKey resets it after each one.
 */
package com.syranor;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;

/** AnBSDK's result queue, error info and signing helpers, and httpRequest. */
public class PlatformSdkTest extends GameTestBase {
    @After
    public void clearKey() {
        AnBSDKBinder.setPlatformServerSecretKey(0, null, null);
    }

    /**
     * Polls one result and joins the loaded flag, func id, result and info; with nothing queued
     * this reads "false -1" followed by two empty fields.
     */
    private static String next() {
        return AnBSDKBinder.loadSDKCallbackData() + " " + AnBSDKBinder.getFuncIDSDKCallback() + " "
                + AnBSDKBinder.getResultSDKCallback() + " " + AnBSDKBinder.getInfoSDKCallback();
    }

    @Test
    public void resultQueueDropsStaleProcessIds() {
        while (AnBSDKBinder.loadSDKCallbackData()) ;
        int before = AnBSDK.ProcessId;
        // Advancing ProcessId makes before stale, so the result pushed with it is dropped and the
        // other two come out in order.
        AnBSDKBinder.resetLuaBinding(0);
        AnBSDK.callSDKResult(AnBSDK.ProcessId, 3, "success", "a");
        AnBSDK.callSDKResult(before, 4, "success", "stale");
        AnBSDK.callSDKResult(AnBSDK.ProcessId, 5, "fail", "b");

        assertEquals("true 3 success a", next());
        assertEquals("true 5 fail b", next());
        assertEquals("false -1  ", next());

        // The id runs 1..0xFFFE.
        AnBSDK.ProcessId = 0xFFFD;
        // From 0xFFFD one advance gives 0xFFFE, and the next wraps to 1.
        AnBSDKBinder.resetLuaBinding(0);
        assertEquals(0xFFFE, AnBSDK.ProcessId);
        AnBSDKBinder.resetLuaBinding(0);
        assertEquals(1, AnBSDK.ProcessId);
    }

    @Test
    public void errorInfoSigningAndHex() throws Exception {
        String info = AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_FCMTOKENNOTREADY, "not ready");
        assertEquals("-1003", AnBSDK.getItemFromInfo(info, "code"));
        // The message ends with the code name, subcode 0 when none is given, and the extra text
        // after a slash.
        assertTrue(AnBSDK.getItemFromInfo(info, "msg").endsWith("(code:PLATFORM_FCMTOKENNOTREADY,subcode:0) / not ready"));
        info = AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_SETUP, "7", null);
        assertTrue(AnBSDK.getItemFromInfo(info, "msg").endsWith("(code:BILLING_SETUP,subcode:7)"));
        assertEquals("", AnBSDK.getItemFromInfo(info, "none"));

        // Before initSDK, a push callback is refused with its error.
        AnBSDK.createInstance(activity);
        String[] fail = new String[1];
        // The refusal arrives inside this call, since fail[0] is read right after it.
        AnBSDK.setSendPushMessageCallback(new AnBSDKCallback() {
            public void onSuccess(String i) {}
            public void onFail(String e) { fail[0] = e; }
        });
        assertEquals(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, AnBSDK.getItemFromInfo(fail[0], "code"));

        assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
                AnBSDK.getHmacEncrypt("key", "HmacSHA256", "The quick brown fox jumps over the lazy dog"));
        // Each byte gives two lowercase digits and keeps its leading zero: 0 gives 00, -81 gives
        // af and 127 gives 7f.
        assertEquals("00af7f", AnBSDK.byteArrayToHex(new byte[] {0, -81, 127}));
        assertArrayEquals(new byte[] {0, -81, 127}, AnBSDK.hexToByteArray("00af7f"));
    }

    @Test
    public void httpRequestPostsJsonSignedWhenKeySet() throws Exception {
        String json = "{\"uid\":\"u1\"}";
        try (EchoServer server = new EchoServer()) {
            AnBSDKBinder.setPlatformServerSecretKey(0, "secret", "HmacSHA256");
            // The server echoes the method and body, so this shows that the JSON went out as a
            // POST body.
            assertEquals("POST:" + json, AnBSDK.httpRequest(server.url("/api"), json));
            assertEquals("application/json", server.headers.get(0).getFirst("Content-Type"));
            // The HMAC header is the hex digest of the body under the key and algorithm set above.
            assertEquals(AnBSDK.getHmacEncrypt("secret", "HmacSHA256", json), server.headers.get(0).getFirst("HMAC"));

            AnBSDKBinder.setPlatformServerSecretKey(0, "", "HmacSHA256");
            AnBSDK.httpRequest(server.url("/api"), json);
            // An empty key turns signing off, so the second request carries no HMAC header.
            assertNull(server.headers.get(1).getFirst("HMAC"));

            try {
                AnBSDK.httpRequest(server.url("/missing"), json);
                fail("an error status throws");
            } catch (IOException expected) {
            }
        }
    }
}
