/*
 * Drives the engine's web pop-up through GaJNI and the banner pop-up through GaBannerPopup. The
 * web view's client is played by hand: page finishes, load and certificate errors, and URL
 * overrides are fed to the WebViewClient that the code installed. A pop-up is active from the
 * moment it opens. It is shown only once its page has finished and, when it was opened to wait,
 * only once ShowWebView is also called. The calls list records, in order, what reaches the engine
 * and the SDK.
 */
package com.syranor.EngineV4s;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syranor.EngineV4s.utils.GaBannerPopup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PopupTest extends EngineTestBase {
	static final String URL = "http://127.0.0.1/notice";

	/**
	 * The client installed on the current pop-up's web view, so tests can fire its callbacks as
	 * the page would.
	 */
	static WebViewClient client() {
		return shadowOf(web).getWebViewClient();
	}

	static void open(boolean waitForShow) {
		// The post parameter "a+b" appears in the posted body as a!b, as the first test asserts.
		GaJNI.openWebViewPopupWithPostParam(URL, "a+b", 300, 200, waitForShow);
		assertTrue(GaJNI.IsActiveWebViewPopup());
		// Lets the main looper run what the open queued before the test inspects the view.
		idle();
	}

	static void clickClose() {
		((ViewGroup) web.getChildAt(0)).getChildAt(0).performClick();
		idle();
	}

	@Test
	public void webPopupLoadsShowsAndClosesByItsButton() {
		open(false);
		assertEquals("postUrl " + URL + " data=a!b&encoding_type=0", calls.get(calls.size() - 1));
		assertFalse(GaJNI.IsShowWebViewPopup());
		client().onPageFinished(web, URL);
		assertTrue(GaJNI.IsShowWebViewPopup());
		// Index 2 places the pop-up after the GL view and the IME edit text, which are the first
		// two children.
		assertSame(web, content().getChildAt(2));
		// ShowWebView gives false for a pop-up that was opened without waiting.
		assertFalse(GaJNI.ShowWebView());
		// A certificate error is never passed, whichever button is taken.
		List<String> answers = new ArrayList<>();
		client().onReceivedSslError(web, new SslErrorHandler() {
			public void proceed() { answers.add("proceed"); }
			public void cancel() { answers.add("cancel"); }
		}, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of("cancel"), answers);
		clickClose();
		assertEquals(View.GONE, web.getVisibility());
		assertNull(web.getParent());
		assertTrue(shadowOf(web).wasDestroyCalled());
		assertFalse(GaJNI.IsActiveWebViewPopup() || GaJNI.IsShowWebViewPopup());
	}

	@Test
	public void webPopupWaitsForShowWebView() throws Exception {
		open(true);
		assertFalse(GaJNI.ShowWebView());
		client().onPageFinished(web, URL);
		assertFalse(GaJNI.IsShowWebViewPopup());
		assertTrue(GaJNI.ShowWebView());
		idle();
		assertTrue(GaJNI.IsShowWebViewPopup());

		// A new pop-up replaces the shown one and waits for its own page.
		WebView first = web;
		open(true);
		assertEquals(View.GONE, first.getVisibility());
		assertFalse(GaJNI.ShowWebView());
		// Closed from the engine's thread, with a load error before the close runs.
		Thread engine = new Thread(GaJNI::closeWebViewPopup);
		engine.start();
		// join() makes sure the close was requested before the error arrives; only idle() then
		// runs the close, and the destroy still happens.
		engine.join();
		client().onReceivedError(web, -2, "lost", URL);
		idle();
		assertTrue(shadowOf(web).wasDestroyCalled());
		assertFalse(GaJNI.IsActiveWebViewPopup());
	}

	@Test
	public void webPopupScriptBridgeLinksAndBackKey() throws Exception {
		open(false);
		// The percent escapes of an "anbcmd:" link are decoded before it reaches webviewCommand,
		// and returning true keeps the web view from loading it.
		assertTrue(client().shouldOverrideUrlLoading(web, "anbcmd:buy%3Fitem%3D3"));
		assertEquals("webviewCommand anbcmd:buy?item=3", calls.get(calls.size() - 1));
		// Other URLs return false, so the web view loads them itself.
		assertFalse(client().shouldOverrideUrlLoading(web, URL + "/next"));
		js("openURL", URL + "/faq");
		assertEquals(URL + "/faq", shadowOf(activity).getNextStartedActivity().getDataString());
		js("close");
		idle();
		assertFalse(GaJNI.IsActiveWebViewPopup());

		open(false);
		client().shouldOverrideUrlLoading(web, "anbcmd:close");
		idle();
		assertFalse(GaJNI.IsActiveWebViewPopup());

		open(false);
		// Back closes the pop-up without the quit dialog and without reaching the engine's back
		// handler.
		activity.onBackPressed();
		idle();
		assertFalse(GaJNI.IsActiveWebViewPopup());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(calls.contains("nativeOnBackPressed"));
	}

	/** A banner shown once its page has loaded; show() before that does nothing. */
	GaBannerPopup banner(long id, int beginY) {
		// The child count before the banner is created; it must stay the same until the second
		// show().
		int views = content().getChildCount();
		// beginY is passed through; the tests below use -100 and 0.
		GaBannerPopup banner = GaBannerPopup.newBannerPopup(id, 300, 100, 0, beginY, 0, 0, 200, URL, "p+1", "{s:1}");
		idle();
		banner.show();
		idle();
		client().onPageFinished(web, URL);
		assertTrue(banner.isReady());
		assertEquals(views, content().getChildCount());
		banner.show();
		idle();
		assertEquals(views + 1, content().getChildCount());
		return banner;
	}

	@Test
	public void bannerSlidesInAndFadesOut() {
		GaBannerPopup banner = banner(7, -100);
		banner.fadeout();
		idle();
		assertTrue(banner.isFadeout());
		assertEquals(View.GONE, web.getVisibility());
		// The first three calls are the start-up ones (sdk.onStart, nativeResume, sdk.onResume).
		// Indices 3 to 6 are therefore the banner's post, load, fade-in and fade-out, in that
		// order; its post body turns + into ! and adds the state.
		assertEquals(List.of("postUrl " + URL + " data=p!1&state={s:1}&encoding_type=0", "loadFinish 7", "fadeinDone 7", "fadeoutDone 7"), calls.subList(3, 7));

		// A banner that does not slide fades out at once.
		banner = banner(9, 0);
		banner.fadeout();
		idle();
		assertTrue(banner.isFadeout());
		assertEquals("fadeoutDone 9", calls.get(calls.size() - 1));
	}

	@Test
	public void bannerClosesByEngineOrScript() throws Exception {
		GaBannerPopup banner = banner(8, 0);
		int views = content().getChildCount();
		banner.close();
		idle();
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(views - 1, content().getChildCount());
		assertTrue(shadowOf(web).wasDestroyCalled());
		// A fadeout after close does nothing, so isFadeout stays false.
		banner.fadeout();
		idle();
		assertFalse(banner.isFadeout());

		banner(10, 0);
		assertTrue(client().shouldOverrideUrlLoading(web, "anbcmd:reward"));
		js("close");
		idle();
		assertEquals(View.GONE, web.getVisibility());
		GaBannerPopup.openWebPage(URL);
		assertEquals(URL, shadowOf(activity).getNextStartedActivity().getDataString());
		// Banner 8 was closed rather than faded, so no fade event was reported for it.
		assertFalse(calls.contains("fadeinDone 8") || calls.contains("fadeoutDone 8"));
		assertTrue(calls.contains("webviewCommand anbcmd:reward"));
	}
}
