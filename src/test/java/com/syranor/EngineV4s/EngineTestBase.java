/*
 * Base for the engine tests. The Config shadows replace GaJNI's native entry points,
 * GaBannerPopup's notifications, AnBSDK's lifecycle hooks and WebView.postUrl, and each
 * replacement appends one line to the shared calls list through rec. Tests drive the app, idle the
 * main looper and compare calls, using the helpers here to reach a private static player, call the
 * web bridge and create files. clearStatics puts back the sleep time, vibration flag, keys, ad id,
 * background flag and call list after each test.
 */
package com.syranor.EngineV4s;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.syranor.AnBSDK;
import com.syranor.GameTestBase;
import com.syranor.EngineV4s.utils.GaBannerPopup;
import com.syranor.EngineV4s.utils.GaGLSurfaceView;
import com.syranor.EngineV4s.utils.GaSoundManager;
import com.syranor.EngineV4s.utils.GaUtil;

import org.junit.After;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Engine-side tests: shadows record, a line a call, what reaches the engine, the SDK and web posts. */
@Config(shadows = {EngineTestBase.Jni.class, EngineTestBase.Banner.class, EngineTestBase.Sdk.class, EngineTestBase.Web.class})
public abstract class EngineTestBase extends GameTestBase {
	// Appended by whichever thread reaches a shadow and read by the test thread, hence
	// copy-on-write.
	static final List<String> calls = new CopyOnWriteArrayList<>();
	// Set by the postUrl shadow to the WebView that last posted, so js can find its bridge.
	static WebView web;
	// Returned by the Jni shadow's background methods, so a test decides whether background
	// running is on and when it times out.
	static boolean backgroundRun;
	static int backgroundTimeout;

	// Joins the parts with single spaces. For example, rec("nativeResize", 480, 800, 0) records
	// "nativeResize 480 800 0".
	static void rec(Object... parts) {
		StringBuilder b = new StringBuilder();
		for (Object p : parts) b.append(b.length() > 0 ? " " : "").append(p);
		calls.add(b.toString());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	ViewGroup content() {
		return activity.findViewById(android.R.id.content);
	}

	/** Calls the script bridge as a page does: only @JavascriptInterface methods are reachable. */
	static void js(String name, Object... args) throws Exception {
		// The bridge is the object added under the name "webview".
		Object bridge = shadowOf(web).getJavascriptInterface("webview");
		// getMethods lists public methods, inherited ones included. The first annotated method
		// with the name is invoked, so overloads are not told apart by argument types.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
				// Lets the call go through even when the bridge's class itself is not public.
				m.setAccessible(true);
				m.invoke(bridge, args);
				return;
			}
		}
		// Fails with the method's name, so a test cannot reach a method the page could not call.
		throw new AssertionError(name);
	}

	void file(String name) throws Exception {
		// Creates an empty file in the app's files dir, where bindSound looks for sounds in these
		// tests.
		new FileOutputStream(activity.getFilesDir() + "/" + name).close();
	}

	static MediaPlayer bgm() throws Exception {
		// mMediaPlayer is a private static field, hence get(null).
		Field field = GaSoundManager.class.getDeclaredField("mMediaPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(null);
	}

	@After
	public void clearStatics() {
		GaGLSurfaceView.mSleepTime = 0;
		GaApp.vibration = true;
		GaApp.USER_KEY = GaApp.APP_KEY = GaUtil.ms_adid = "";
		backgroundRun = false;
		calls.clear();
	}

	@Implements(GaJNI.class)
	public static class Jni {
		/**
		 * Only aid, port and market are recorded; the other arguments are dropped.
		 */
		@Implementation protected static void nativeInit(String aid, String a, String u, String ip, String o, String n, int port, int market, int d) { rec("nativeInit", aid, port, market); }
		@Implementation protected static void nativeDone() { rec("nativeDone"); }
		@Implementation protected static void nativePause() { rec("nativePause"); }
		@Implementation protected static void nativeResume() { rec("nativeResume"); }
		@Implementation protected static void nativeOnBackPressed() { rec("nativeOnBackPressed"); }
		@Implementation protected static void nativeResize(int w, int h, int r) { rec("nativeResize", w, h, r); }
		/**
		 * Always reports 0 for a frame.
		 */
		@Implementation protected static int nativeRender(boolean force) { rec("nativeRender", force); return 0; }
		@Implementation protected static void nativeTouch(int a, int id, float x, float y) { rec("nativeTouch", a, id, x, y); }
		@Implementation protected static void nativeUpdateAccelerometer(float x, float y, float z) { rec("accel", x, y, z); }
		@Implementation protected static void nativeUpdateOrientation(float x, float y, float z) { rec("orient", x, y, z); }
		@Implementation protected static void nativeWebviewCommandCB(byte[] cmd) { rec("webviewCommand", new String(cmd)); }
		@Implementation protected static boolean isBackgroundRun() { return backgroundRun; }
		/**
		 * The background frame rate is fixed at 100.
		 */
		@Implementation protected static int getBackgroundRunFrameRate() { return 100; }
		@Implementation protected static int getBackgroundRunTimeout() { return backgroundTimeout; }
	}

	@Implements(GaBannerPopup.class)
	public static class Banner {
		@Implementation protected static void notifyLoadFinish(long id) { rec("loadFinish", id); }
		@Implementation protected static void notifyFadeinDone(long id) { rec("fadeinDone", id); }
		@Implementation protected static void notifyFadeoutDone(long id) { rec("fadeoutDone", id); }
	}

	@Implements(AnBSDK.class)
	public static class Sdk {
		@Implementation protected void onStart() { rec("sdk.onStart"); }
		@Implementation protected void onStop() { rec("sdk.onStop"); }
		@Implementation protected void onResume() { rec("sdk.onResume"); }
		@Implementation protected void onPause() { rec("sdk.onPause"); }
		@Implementation protected void onDestroy() { rec("sdk.onDestroy"); }
		/**
		 * Only the request code is recorded, not the result or data.
		 */
		@Implementation protected void onActivityResult(int request, int result, Intent data) { rec("sdk.onActivityResult", request); }
		@Implementation protected void onRequestPermissionsResult(int request, String[] p, int[] r) { rec("sdk.onPermissionsResult", request); }
	}

	@Implements(WebView.class)
	public static class Web extends ShadowWebView {
		@RealObject WebView real;
		/**
		 * Records the URL with the body decoded from Base64 using default flags, and makes no real
		 * request.
		 */
		@Implementation protected void postUrl(String url, byte[] body) { web = real; rec("postUrl", url, new String(Base64.decode(body, 0))); }
	}
}
