/*
 * Checks the engine's data helpers in GaJNI and GaUtil against Robolectric's shadows. The helpers
 * cover opening a browser, making folders, reading memory and free space, clipboard and mail
 * intents, device and network facts, the contacts list as JSON or a flat array, and text encoding.
 * Each test first sets platform state through a shadow or a system setting, then checks the
 * helper's return value or the intent or toast it produced. The nested Contacts provider serves
 * whatever rows a test puts in its static field.
 */
package com.syranor.EngineV4s;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.syranor.GameTestBase;
import com.syranor.EngineV4s.utils.GaUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Browser, folders and memory, clipboard and mail, device facts, phone book, text. */
public class EngineDataTest extends GameTestBase {
    @Test
    public void openWebPageOpensBrowser() {
        GaJNI.openWebPage("http://127.0.0.1/notice");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/notice", view.getDataString());
        // The page opens as a browsable VIEW intent carrying the given URL.
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void foldersMemoryAndSpace() throws Exception {
        assertTrue(GaJNI.createDirectory("a/b"));
        assertTrue(new File(activity.getFilesDir(), "a/b").isDirectory());
        // Both folder helpers return false when the folder already exists.
        assertFalse(GaJNI.createDirectory("a/b"));
        assertTrue(GaUtil.CreateFolder("c"));
        assertFalse(GaUtil.CreateFolder("c"));

        // Byte counts past an int are capped.
        String kB = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", "");
        // Total memory comes from the first line of /proc/meminfo, in kB. For example, 8000000 kB
        // is 8,192,000,000 bytes, above 2147483647, so the getter returns Integer.MAX_VALUE.
        assertEquals(Math.min(Long.parseLong(kB) * 1024, Integer.MAX_VALUE), GaJNI.getTotalMemory());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 5L << 30 is 5,368,709,120 bytes, also past the int range.
        memory.availMem = 5L << 30;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertEquals(Integer.MAX_VALUE, GaJNI.getFreeMemory());

        // Arguments are path, total, free and available blocks; free is 10 everywhere, so the
        // getters below read the available counts 1, 2 and 3.
        ShadowStatFs.registerStats(activity.getCacheDir(), 10, 10, 1);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10, 10, 3);
        assertTrue(GaJNI.createDirectory("caches/i"));
        // Before the external cache has stats, the "caches/" prefix puts the folder under the
        // internal cache dir.
        assertTrue(new File(activity.getCacheDir(), "i").isDirectory());
        ShadowStatFs.registerStats(activity.getExternalCacheDir(), 10, 10, 2);
        assertTrue(GaJNI.createDirectory("caches/e"));
        // Once the external cache reports 2 available blocks against the internal cache's 1,
        // "caches/" goes there instead.
        assertTrue(new File(activity.getExternalCacheDir(), "e").isDirectory());
        assertEquals(ShadowStatFs.BLOCK_SIZE, GaUtil.getFreeSpace());
        assertEquals(2 * ShadowStatFs.BLOCK_SIZE, GaUtil.getFreeSpaceExternal());
        assertEquals(3 * ShadowStatFs.BLOCK_SIZE, GaUtil.getFreeSpaceSize());
    }

    @Test
    public void clipboardAndMail() {
        GaJNI.copyToClipboard("code-123");
        // The copy and its toast are checked only after the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("code-123", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals("Text Copied: code-123", ShadowToast.getTextOfLatestToast());

        assertTrue(GaJNI.sendMail("a@b.c", "Title", "Body"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // Mail goes straight to one mail app's package, with the address as an EXTRA_EMAIL array.
        assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
        assertArrayEquals(new String[] {"a@b.c"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // With no mail app and no chooser, the player is told.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes starting an intent that no activity handles fail, so
        // sendMail returns false.
        assertFalse(GaJNI.sendMail("a@b.c", "Title", "Body"));
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceFacts() throws Exception {
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkOperatorName("SKTelecom");
        shadowOf(telephony).setSimCountryIso("kr");
        shadowOf(telephony).setDeviceId("dev-1");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-1");
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        activity.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));

        assertEquals("SKTelecom", GaUtil.getNetworkOperator());
        assertEquals("kr", GaUtil.getCountry());
        assertEquals("aid-1", GaUtil.getAndroidID());
        assertEquals("dev-1", GaUtil.getDeviceID());
        assertTrue(GaUtil.isWifiEnable() && GaUtil.is3GEnable());
        // A sticky battery broadcast of level 50 on scale 100 reads back as 32768.
        assertEquals(32768, GaUtil.getBatteryLevel());
        // The advertising id may still be empty at first, so the test waits for it and then
        // compares it with the client's own value.
        await(() -> !GaUtil.getADID().isEmpty());
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), GaUtil.getADID());

        // DUID1.0 hashes the device's ids.
        String duid = GaUtil.getDUID1_0();
        assertEquals(duid, GaUtil.getDUID1_0());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-2");
        // The same device ids give the same DUID, and changing ANDROID_ID changes it.
        assertNotEquals(duid, GaUtil.getDUID1_0());

        // The vendor id is kept in a file.
        String vendor = GaUtil.getVenderID();
        // The .vid file in the app's files dir holds the id followed by a newline.
        assertEquals(vendor + "\n", new String(Files.readAllBytes(activity.getFileStreamPath(".vid").toPath())));
    }

    @Test
    public void deviceFactRules() {
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperatorName("\uB85C\uBC0D \uD45C\uC2DC\uAE30 \uC0AC\uC6A9 \uC548\uD568");
        // This operator name is mapped to the name the assertion expects rather than returned as
        // is.
        assertEquals("LG U+", GaUtil.getNetworkOperator());
        activity.getSystemService(WifiManager.class).setWifiEnabled(false);
        assertFalse(GaUtil.isWifiEnable());
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // With no mobile network info, is3GEnable reads false.
        assertFalse(GaUtil.is3GEnable());
    }

    /** The contacts provider, with these rows. */
    public static class Contacts extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; tests set rows before and
         * between queries.
         */
        static String[][] rows;

        /**
         * Ignores projection, selection and order; every call builds a fresh cursor from the
         * current rows.
         */
        public Cursor query(Uri u, String[] c, String w, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER});
            for (String[] row : rows) cursor.addRow(row);
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String w, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String w, String[] a) { return 0; }
    }

    @Test
    public void phoneBook() {
        // No provider: the query fails.
        assertEquals(-1, GaUtil.getPhoneBookCount());
        // A failed query gives count -1, a page with no total and an empty list, and null for the
        // flat array.
        assertEquals("{\"offset\":0,\"count\":0,\"list\":[]}", GaUtil.getPhoneBook(0, 5));
        assertNull(GaUtil.getPhoneBookAll());

        Contacts.rows = new String[][] {{"Kim", "010-1"}, {"Lee \"J\"", "010-2"}, {"Park", "010-3"}};
        Robolectric.setupContentProvider(Contacts.class, Phone.CONTENT_URI.getAuthority());
        assertEquals(3, GaUtil.getPhoneBookCount());
        assertEquals("{\"total\":3,\"offset\":1,\"count\":2,\"phone_book\":[{\"name\":\"Lee \\\"J\\\"\",\"phone\":\"010-2\"},{\"name\":\"Park\",\"phone\":\"010-3\"}]}",
                GaUtil.getPhoneBook(1, 5));
        // An offset equal to the row count, 3, gives total, offset and count all 0.
        assertEquals("{\"total\":0,\"offset\":0,\"count\":0,\"phone_book\":[]}", GaUtil.getPhoneBook(3, 5));
        // The flat array alternates name and number.
        assertArrayEquals(new String[] {"Kim", "010-1", "Lee \"J\"", "010-2", "Park", "010-3"}, GaUtil.getPhoneBookAll());

        Contacts.rows = new String[0][];
        assertEquals(0, GaUtil.getPhoneBookCount());
        // With no rows the page is "{[]}", a shape unlike both the failed query and the offset-3
        // case.
        assertEquals("{[]}", GaUtil.getPhoneBook(0, 5));
        assertNull(GaUtil.getPhoneBookAll());
    }

    @Test
    public void textHelpers() throws Exception {
        byte[] cp949 = {(byte) 0xC7, (byte) 0xD1, (byte) 0xB1, (byte) 0xDB, 'A'};
        byte[] utf8 = "\uD55C\uAE00A".getBytes("UTF-8");
        assertArrayEquals(utf8, GaUtil.ConvertCP949toUTF8(cp949));
        // Conversion runs both ways; the trailing 'A' is one byte in either encoding.
        assertArrayEquals(cp949, GaUtil.ConvertUTF8toCP949(utf8));
        // Line endings \r\n become \n, and the last line gets a \n too.
        assertEquals("a\nb\n", GaUtil.convertStreamToString(new ByteArrayInputStream("a\r\nb".getBytes())));
        // A string of only spaces and tabs counts as null.
        assertTrue(GaUtil.isNull(" \t"));
    }
}
