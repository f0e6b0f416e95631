/*
 * Shows a popup WebView that posts a Base64-encoded body to a URL and lays it over the game
 * activity, with a close button and a JavaScript bridge named "webview". All state is in static
 * fields shared between the calling thread and Runnables posted to the UI thread. Opening stores
 * the request, then the UI thread builds the view and posts the body. When the page finishes, the
 * view is attached at once, or, if the caller asked to wait, marked ready for ShowWebView to
 * attach. Page links starting with "anbcmd" are caught: "anbcmd:close" closes the popup and every
 * other one goes to native code through GaJNI.
 */
package com.syranor.EngineV4s.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.syranor.EngineV4s.GaApp;
import com.syranor.EngineV4s.GaJNI;
import com.syranor.ch2_kr.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@SuppressLint("SetJavaScriptEnabled") 
public class GaWebView {
	private static String TAG = "GaWebView";
    
    /**
     * The current popup, or null; set and cleared on the UI thread, and also dropped by the error
     * callbacks if the page fails before being shown.
     */
    public static WebView webView = null;
    
    /**
     * True only while the view is attached to the activity.
     */
    public static boolean webView_show=false;
    /**
     * True from the open request until the UI thread has built the view, so IsActiveWebViewPopup
     * already reports the popup as active.
     */
    public static boolean webView_wait_create=false;
    /**
     * When true, a finished page waits for ShowWebView instead of attaching itself.
     */
    public static boolean webView_wait_for_show=false;
    public static boolean webView_ready_to_show=false;
    /**
     * Request parameters, read later by the UI-thread Runnable; a second open before it runs
     * overwrites them.
     */
    public static String webView_url;
    public static String webView_param;
    public static int webView_w;
    public static int webView_h;

	/**
	 * Every open and close advances one counter; open first raises its counter to at least the
	 * close count, e.g. open 2 and close 5 make open 6.
	 */
	public static long webView_open_ID = 0;
	public static long webView_close_ID = 0;
	
	/**
	 * Hands the URL to another app through a browsable VIEW intent; with no component set, the
	 * system picks the handler.
	 */
	public static void openWebPage(String url) {
		if (GaApp.debug) { Log.i(TAG, "===========openWebPage()========== ::" + url); }
		Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		i.addCategory(Intent.CATEGORY_BROWSABLE);
		i.setComponent(null);
		Log.i(TAG, "intent i:" + i);
		GaApp._myActivity.startActivity(i);
	}
	
	// [[ WebView Popup
	public static void openWebViewPopupWithPostParam(final String url, final String param, final int width, final int height, boolean wait){
		// Returns at once; building the view and loading the page run later on the UI thread.
		if (GaApp.debug) { Log.i(TAG, "===========openWebViewPopupWithPostParam()========== ::" + url + "[" + param + "] [" + width + "," + height + "]"); }
		
		webView_url = url;
		webView_param = param;
		webView_w = width;
		webView_h = height;
		webView_wait_for_show = wait;
		
		// An attached popup is closed first; its removal goes through runOnUiThread before the
		// creation Runnable, so it is handled first.
		if(webView_show) {
			if (GaApp.debug) { Log.i(TAG, "openWebViewPopupWithPostParam closeWebViewPopup"); }
			closeWebViewPopup();
		}

		if(webView_open_ID < webView_close_ID) {
			webView_open_ID = webView_close_ID;
		}
		
		webView_open_ID++;
		webView_wait_create = true;
		// Cleared until onPageFinished sees the new page loaded.
		webView_ready_to_show = false;
		
		if (GaApp.debug) { Log.i(TAG, "webView_open_ID ::" + webView_open_ID + "[" + webView_close_ID + "]"); }

	    GaApp._myActivity.runOnUiThread(new Runnable() {
	    	public void run() {

				webView = new WebView(GaApp._myActivity.getApplicationContext());
				webView_wait_create = false;
				webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);  
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 
				webView.getSettings().setUseWideViewPort(true);  
		        webView.getSettings().setLoadWithOverviewMode(true);  
				webView.getSettings().setSupportZoom(false);
				webView.getSettings().setBuiltInZoomControls(false);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.addJavascriptInterface(
	 					new Object() {
	 						
	 						@SuppressWarnings("unused")
	 						@JavascriptInterface
	 						public void close() {
	 							if (GaApp.debug) { Log.i(TAG, "WebViewBridge close"); }
	 							closeWebViewPopup();
	 						}
	 						
	 						@SuppressWarnings("unused") 
	 						@JavascriptInterface
	 						public void openURL(String url) {
	 							if (GaApp.debug) { Log.i(TAG, "WebViewBridge openURL"); }
	 							openWebPage(url);
	 						}
	 						
	 						@SuppressWarnings("unused") 
	 						@JavascriptInterface
	 						public void cookieDEL() {
	 							if (GaApp.debug) { Log.i(TAG, "WebViewBridge cookieDEL"); }
	 							CookieManager.getInstance().removeAllCookie();
	 						}

	 					}, "webview"
	 			); // js 브릿지 오브젝트 "webview"로 js에서 사용

				webView.requestFocus();
				// The view gets the caller's width and height, centered.
				webView.setLayoutParams(new LinearLayout.LayoutParams(webView_w, webView_h, Gravity.CENTER));
				webView.setEnabled(false);
				webView.setOnTouchListener(null);

				//排除滚动条 
				webView.setHorizontalScrollBarEnabled(false);
				webView.setVerticalScrollBarEnabled(false);
				
				// The close button sits in a full-size layout aligned top-right and added inside
				// the WebView itself.
				ImageButton imgbtClose = new ImageButton(GaApp._myActivity);
				imgbtClose.setId(1);
				imgbtClose.setImageResource(R.drawable.close);
				imgbtClose.setBackgroundDrawable(null);
				imgbtClose.setAdjustViewBounds(true);
				
				LinearLayout btlayout = new LinearLayout(GaApp._myActivity.getApplicationContext());
				btlayout.setGravity(Gravity.RIGHT|Gravity.TOP);
				btlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				
				btlayout.addView(imgbtClose);
				webView.addView(btlayout);
				imgbtClose.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (GaApp.debug) { Log.i(TAG, "clsoe btn click listner"); }
						closeWebViewPopup();
					}
				});

				// 웹 클라이언트 리스너 등록
				webView.setWebViewClient(new WebViewClient() {
					@Override  
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						if (GaApp.debug) { Log.i(TAG, "onReceivedError webView_show:" + webView_show + ", errorCode:" + errorCode + ", description" + description); }
						// A load error before the popup is shown drops the reference, so
						// onPageFinished attaches nothing and the popup no longer counts as
						// active.
						if(!webView_show) {
							if(null!=webView) {
								webView = null;
							}
						}
	                }
					@Override  
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						
						if (GaApp.debug) { Log.i(TAG, "onPageFinished webView_show:" + webView_show); }
						// Marks the page ready, then attaches it now unless the caller asked to
						// wait for ShowWebView.
						if(!webView_show && null!=webView) {
							webView_ready_to_show = true;
							
							if(!webView_wait_for_show) {
								GaApp._myActivity.addContentView(webView, webView.getLayoutParams());
								webView_show = true;
							}
						}
					}
					@Override
					public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
						// The dialog only informs; each of its buttons cancels the load, and a
						// popup not yet shown is dropped as on other errors.
						AlertDialog.Builder builder = new AlertDialog.Builder(GaApp._myActivity);
						builder.setMessage(R.string.notification_error_ssl_cert_invalid);
						// An invalid certificate is never passed: either button cancels the load.
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								handler.cancel();
							}
						});
						builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								handler.cancel();
							}
						});
						final AlertDialog dialog = builder.create();
						dialog.show();
						
						if (GaApp.debug) { Log.i(TAG, "onReceivedSslError webView_show:" + webView_show + ", error:" + error); }
						if(!webView_show) {
							if(null!=webView) {
								webView = null;
							}
						}
					}
					@Override  
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						
						String cmdStr = URLDecoder.decode(url);
						if (GaApp.debug) { Log.i(TAG, "shouldOverrideUrlLoading webView_show:" + webView_show + ", cmdStr:" + cmdStr); }

						// Returning true for "anbcmd" links stops the WebView from navigating;
						// other URLs get the default handling. Native code receives the decoded
						// string as UTF-8 bytes.
						if(cmdStr.startsWith("anbcmd")) { 
							if(cmdStr.startsWith("anbcmd:close")) {
								if (GaApp.debug) { Log.i(TAG, "shouldOverrideUrlLoading closeWebViewPopup"); }
								closeWebViewPopup();
							} else {
								try {
									if (GaApp.debug) { Log.i(TAG, "nativeWebviewCommandCB"); }
									GaJNI.nativeWebviewCommandCB(cmdStr.getBytes("UTF-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						} else {
							return super.shouldOverrideUrlLoading(view, url);
						}
						
						return true;
					} 
					
				});

				// '+' becomes '!' before encoding, e.g. param "a+b" gives
				// "data=a!b&encoding_type=0", which is Base64-encoded without line breaks and sent
				// as the whole POST body.
				String rawdata = "data=" + webView_param.replace('+', '!') + "&encoding_type=" + 0;
				String encodingdata = Base64.encodeToString(rawdata.getBytes(), Base64.NO_WRAP);
				webView.postUrl(webView_url, encodingdata.getBytes());
	    	}
	    });
	}

	public static void closeWebViewPopup(){
		if (GaApp.debug) { Log.i(TAG, "closeWebViewPopup()"); }

		// Counted even when there is no view to close.
		webView_close_ID++;
		
		if(null!=webView) {
			// Kept here: a load error may clear webView before the posted close runs.
			final WebView view = webView;
			GaApp._myActivity.runOnUiThread(new Runnable() {
				public void run() {
					view.setVisibility(View.GONE);
					if(null!=view.getParent()) {
						((ViewGroup) view.getParent()).removeView(view);
					}
					view.destroy();
					webView = null;
					webView_show = false;
				}
			});
		}
	}
	
	public static boolean IsActiveWebViewPopup() {
		// Active when a view exists or its creation is still pending on the UI thread.
		return (webView != null || webView_wait_create);
	}
	public static boolean IsShowWebViewPopup() {
		return webView_show;
	}
	/**
	 * Returns true only for a popup that exists, is not attached and has finished loading, after
	 * queuing the attach. The Runnable checks again because the state may change before it runs,
	 * and attaches only if the open asked to wait.
	 */
	public static boolean ShowWebView() {
		if(!IsActiveWebViewPopup())
			return false;
		if(IsShowWebViewPopup())
			return false;
		if(!webView_ready_to_show)
			return false;
		
		GaApp._myActivity.runOnUiThread(new Runnable() {
	    	public void run() {
    			if(!webView_show && null!=webView) {
    				if(webView_wait_for_show) {
    		    		GaApp._myActivity.addContentView(webView, webView.getLayoutParams());
    		    		webView_show = true;
    		    		webView_wait_for_show = false;
    		    	}
    			}
	    	}
	    });
		
		return true;
	}
	// ]] WebView Popup
}
