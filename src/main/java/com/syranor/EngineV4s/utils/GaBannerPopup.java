/*
 * Shows a web page as a popup that slides over the game activity, and reports its progress to
 * native code. newBannerPopup stores the size and the begin and end points, then load builds the
 * WebView on the UI thread and posts the form data; onPageFinished sets loadDone_ and calls
 * notifyLoadFinish. show adds the layout and slides it from the begin point to the end point.
 * fadeout plays that slide back and ends in close, which removes and destroys the WebView. Pages
 * reach Java through the "webview" JavaScript object and through "anbcmd" links, and the state
 * flags are plain fields shared by the calling thread and the UI thread.
 */
package com.syranor.EngineV4s.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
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

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class GaBannerPopup 
{
    private static String TAG = "GaBannerPopup";
    private static boolean debug_ = false;
	// Computed once, when the class is first used, so GaApp._myActivity must already be set by
	// then.
	static final int disW = ((WindowManager)(GaApp._myActivity.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getWidth();
	static final int disH = ((WindowManager)(GaApp._myActivity.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getHeight();

	// Each of these native callbacks receives the id_ given to newBannerPopup.
	public static native void notifyLoadFinish(long id);
	public static native void notifyFadeinDone(long id);
	public static native void notifyFadeoutDone(long id);

    private long id_;
	private String url_;
	private String param_;
	private String jsonState_;
	private int w_;
	private int h_;
	// Begin (bc) and end (ec) points of the slide, in screen pixels, at which the popup's center
	// sits; dt_ is the slide duration in milliseconds.
	private int bcx_;
	private int bcy_;
	private int ecx_;
	private int ecy_;
	private int dt_;
	private WebView webview_;
	private LinearLayout webviewLayout_;
	private Animation animation_;
	// Set by onPageFinished; show does nothing until it is true.
	private boolean loadDone_;
	private boolean show_;
	// Makes close run only once, and cancels a show whose UI-thread work has not run yet; only
	// show clears it.
	private boolean close_;
	// Read by callers through isFadeout to learn when fadeout has finished.
	private boolean fadeoutDone_;
    
    public static GaBannerPopup newBannerPopup(
    		long id,
    		int w, int h,
    		int bcx, int bcy, // begin coord
    		int ecx, int ecy, // end coord
    		int dt, 
			String url,
    		String param,
    		String jsonState)
    {
    	GaBannerPopup view = new GaBannerPopup();
    	view.id_ = id;
    	view.w_ = w;
    	view.h_ = h;
    	view.bcx_ = bcx;
    	view.bcy_ = bcy;
    	view.ecx_ = ecx;
    	view.ecy_ = ecy;
    	view.dt_ = dt;
    	
		// load only queues the WebView work on the UI thread and returns at once, so the page is
		// not loaded yet when the popup is returned; callers poll isReady.
		if( !view.load(url, param, jsonState) )
			return null;

    	if(debug_)
    		Log.i(TAG, "newBannerPopup-----------------------" + id + " / " + url + " / " + param);
    
    	return view;
    }

    public GaBannerPopup()
    {
    	w_ = 0;
    	h_ = 0;
    	bcx_ = 0;
    	bcy_ = 0;
    	ecx_ = 0;
    	ecy_ = 0;
    	dt_ = 0;
    	webview_ = null;
    	webviewLayout_ = null;
    	animation_ = null;
    	loadDone_ = false;
    	show_ = false;
    	close_ = false;
    	fadeoutDone_ = false;
    }
    
    public boolean load(String url, String param, String jsonState)
    {
    	if(debug_)
    		Log.i(TAG, "load start ");
    	url_ = url;
    	param_ = param;
    	jsonState_ = jsonState;

    	GaApp._myActivity.runOnUiThread(new Runnable() {
	        public void run() {
	        	
		        // The WebView uses the application context, while the close button below uses the
		        // activity.
		        webview_ = new WebView(GaApp._myActivity.getApplicationContext());
		        
	    		webview_.clearHistory();
	    		webview_.clearCache(true);
	    		webview_.clearView();
	    		
		    	WebSettings settings = webview_.getSettings();
		        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		        
		        settings.setUseWideViewPort(true);
				settings.setLoadWithOverviewMode(true);
				settings.setSupportZoom(false);
				settings.setBuiltInZoomControls(false);
				
				settings.setJavaScriptEnabled(true);
				// Exposes close, cookieDEL and openURL to page scripts as window.webview; these
				// methods run on a WebView thread, not the UI thread.
				webview_.addJavascriptInterface(new Object(){
	        		
	                @JavascriptInterface
	                public void close() {
	                	if( debug_ )
	                		Log.i(TAG, "WebViewBridge close");
	                	GaBannerPopup.this.close();
	                }

	                @JavascriptInterface
	                public void cookieDEL() {
	                	if( debug_ )
	                		Log.i(TAG, "WebViewBridge cookieDEL");

	                    CookieManager manager = CookieManager.getInstance();
	                    manager.removeAllCookie();
	                }

	                @JavascriptInterface
	                public void openURL(String url) {
	                	if( debug_ )
	                		Log.i(TAG, "WebViewBridge openURL");
	                	openWebPage(url);
	                }
				}, "webview");
				
				webview_.requestFocus();
		        webview_.setEnabled(false);
				webview_.setOnTouchListener(null);
				webview_.setHorizontalScrollBarEnabled(false);
				webview_.setVerticalScrollBarEnabled(false);

				// The WebView keeps the w_ x h_ size inside a full-screen layout, and the layout's
				// gravity places it.
				LinearLayout.LayoutParams webviewParam = new LinearLayout.LayoutParams(w_, h_);
				webview_.setLayoutParams(webviewParam);

				webviewLayout_ = new LinearLayout(GaApp._myActivity.getApplicationContext());
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);				
				webviewLayout_.setLayoutParams(layoutParam);
				
				// The anchor follows the slide direction, and vertical movement wins: for example,
				// bcy_=-100 and ecy_=100 slide downward, so the popup is pinned at top center.
				if( bcy_ < ecy_ )
					webviewLayout_.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
				else if( bcy_ > ecy_  )
					webviewLayout_.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
				else if( bcx_ < ecx_ )
					webviewLayout_.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				else if( bcx_ > ecx_ )
					webviewLayout_.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				else
					webviewLayout_.setGravity(Gravity.CENTER);
				
				webviewLayout_.setBackgroundColor(Color.TRANSPARENT);
				webviewLayout_.addView(webview_);				

		        ImageButton closeButton = new ImageButton(GaApp._myActivity);
		    	closeButton.setId(1);
		    	closeButton.setImageResource(R.drawable.close);
		    	closeButton.setBackgroundDrawable(null);
		    	closeButton.setAdjustViewBounds(true);

				LinearLayout btnLayout = new LinearLayout(GaApp._myActivity.getApplicationContext());
				btnLayout.setGravity(Gravity.RIGHT | Gravity.TOP);
				LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				btnLayout.setLayoutParams(btnParam);
				btnLayout.addView(closeButton);
				
		        closeButton.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View clickedView) {
				    	if( debug_ )
				    		Log.i(TAG, "clsoe btn click listner");
						close();					
				    }
				});
				// The button layout is a child of the WebView itself, so the close button overlays
				// the page at its top-right corner.
				webview_.addView(btnLayout);
				
				webview_.setWebViewClient(new WebViewClient() {
		            @Override
		            public void onPageFinished(WebView view, String url) {
		                    super.onPageFinished(view, url);
		                    if( debug_ )
		                    	Log.i(TAG, "onPageFinished webView_show" + show_);
		                    loadDone_ = true;
		                    notifyLoadFinish(id_);
		            }
		
		            @Override
		            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		            	if( debug_ )
		            		Log.i(TAG, "onReceivedError webView_show:" + show_ + ", errorCode:" + errorCode + ", description" + description);
		    			// Before the popup is shown, a load error drops the WebView reference,
		    			// which makes show return early and close skip its cleanup.
		    			if( !show_ )
		    			{
		    				if( webview_ != null )
		    				{
		    					webview_ = null;
		    				}		    				
		    			}
		            }            
		
		            @Override
		            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {		            	
		                // The default handling cancels the load; after that, the same rule as in
		                // onReceivedError applies.
		                super.onReceivedSslError(view, handler, error);

		                if( debug_ )
			            	Log.i(TAG, "onReceivedSslError webView_show:" + show_ + ", error:" + error);
		    			if( !show_ )
		                {
		    				if( webview_ != null )
		    				{
		    					webview_ = null;
		    				}
		                }
		            }
		            
		            @Override
		            public boolean shouldOverrideUrlLoading(WebView view, String url)
		            {
		            	String cmdStr = URLDecoder.decode(url);
		            	if( debug_ )
		            		Log.i(TAG, "shouldOverrideUrlLoading webView_show:" + show_ + ", cmdStr:" + cmdStr);

		            	// Links starting with anbcmd are commands, not navigation: anbcmd:close
		            	// closes the popup, and any other command goes to native code as the UTF-8
		            	// bytes of the decoded URL. Returning true keeps the WebView from loading
		            	// the link.
		            	if( cmdStr.startsWith("anbcmd") )
			            {
			                if (cmdStr.startsWith("anbcmd:close"))
			                {
			                	if( debug_ )
				            		Log.i(TAG, "shouldOverrideUrlLoading closeWebViewPopup");

			                	close();		                	
			                }
			                else
			                {
			                	try
			                	{
			                		if( debug_ )
			                			Log.i(TAG, "nativeWebviewCommandCB");
			                		byte[] contents = cmdStr.getBytes("UTF-8");
			                		GaJNI.nativeWebviewCommandCB(contents);
			                	}
			                	catch (UnsupportedEncodingException e)
			                	{
			                		e.printStackTrace();
			                	}
			                }
			                return true;
			            }

			            return super.shouldOverrideUrlLoading(view, url);
			        }
		        });

				final String postData;
				// For example, param "a+b" with no state gives "data=a!b&encoding_type=0"; every
				// '+' in param and state becomes '!'.
				if (jsonState_ == null || TextUtils.isEmpty(jsonState_))
					postData = "data=" + param_.replace('+', '!') + "&encoding_type=0";
				else
					postData = "data=" + param_.replace('+', '!') + "&state=" + jsonState_.replace('+', '!') + "&encoding_type=0";
				// The whole form string is Base64 encoded without line breaks and sent as the POST
				// body, so the server receives Base64 text rather than key=value pairs.
				webview_.postUrl(url_, Base64.encodeToString(postData.getBytes(), Base64.NO_WRAP).getBytes());
				Log.i(TAG, "webview_ ----------------------- " + url_);
	        }
    	});

    	Log.i(TAG, "load ----------------------- " + url);
    	return true;
    }
    
    public boolean isReady()
    {
    	return loadDone_;
    }
    
    public void show()
    {
    	if( debug_ )
    		Log.i(TAG, "show ----------------------- ");
    	
    	// Returns silently if the WebView is gone or the page has not finished, so a call made too
    	// early has no effect.
    	if( webview_ == null ) return;
    	if( !loadDone_ ) return;
    	close_ = false;

    	GaApp._myActivity.runOnUiThread(new Runnable() {
	        public void run() {
	        	
	        	// A close() made after this show() but before this runnable runs cancels the show.
	        	if( close_ ) return;
    			
				if( !show_ )
		        {
					if( webview_ != null )
					{
						loadDone_ = true;
			            GaApp._myActivity.addContentView(webviewLayout_, webviewLayout_.getLayoutParams());
						
			            // With equal begin and end points the popup appears at once, and
			            // notifyFadeinDone is never sent.
			            if( (bcx_ != ecx_ || bcy_ != ecy_) )
						{
				            // Converts the screen points into offsets from the anchored layout
				            // position. For example, with w_=400, h_=200, a 1080x1920 display,
				            // bcx_=ecx_=540, bcy_=-100 and ecy_=100: toXDelta=200+340=540 and
				            // toYDelta=100, so x stays 0 and y runs from -200 to 0.
				            int toXDelta = w_/2;
					    	int toYDelta = h_/2;
				            if( bcx_ != ecx_ )
				            	toYDelta += ((disH - h_)/2);
				            if( bcy_ != ecy_ )
				            	toXDelta += ((disW - w_)/2);
				            if( bcx_ > ecx_ )
				            	toXDelta += disW - w_;
				            if( bcy_ > ecy_ )
				            	toYDelta += disH - h_;

							// setFillAfter keeps the layout at the end point after the slide
							// finishes.
							animation_ = new TranslateAnimation(bcx_-toXDelta, ecx_-toXDelta, bcy_-toYDelta, ecy_-toYDelta);
							animation_.setFillAfter(true);
							animation_.setDuration(dt_);
							animation_.setAnimationListener(new Animation.AnimationListener() {
								public void onAnimationStart(Animation animation) {
								}
									
								public void onAnimationEnd(Animation animation) {
									
									notifyFadeinDone(id_);
								}
									
								public void onAnimationRepeat(Animation animation) {
								}
							});
							webviewLayout_.startAnimation(animation_);
							
							if( debug_ )
								Log.i(TAG, "Show with animation duration:" + dt_);
						}
			            
			    		show_ = true;
		            }
		        }
	        }
		});
    }

    public void close()
    {
    	if( debug_ )
    		Log.i(TAG, "close ----------------------- ");
    	
    	if( close_ )
    		return;
    	
    	// close_ is set on the caller's thread, so a second call returns at once even before the
    	// UI work runs.
    	close_ = true;
    	GaApp._myActivity.runOnUiThread(new Runnable() {
	        public void run() {
	    		// webview_ can already be null after a load error or an earlier close.
	    		if( webview_ == null ) return;
				if( debug_ )
					Log.i(TAG, "Close");
		    	webview_.setVisibility(View.GONE);
		    	// The layout has a parent only if show added it to the activity.
		    	if( webviewLayout_.getParent() != null )
		    		((ViewGroup) webviewLayout_.getParent()).removeView(webviewLayout_);
		    	webview_.destroy();
		    	webview_ = null;
	    		show_ = false;
	        }
    	});    	
    }
    
    public void fadeout()
    {
    	if( debug_ )
    		Log.i(TAG, "fadeout ----------------------- ");
    	if( webview_ == null ) return;

    	GaApp._myActivity.runOnUiThread(new Runnable() {
	        public void run() {
				Log.i(TAG, "Close with animation duration:" + dt_);
				// webviewLayout_ is still null if the UI-thread part of load has not run; the
				// fadeout then ends at once.
				if( webviewLayout_ == null )
				{
					fadeoutDone_ = true;
					close();
					return;
				}
				
	            if( bcx_ != ecx_ || bcy_ != ecy_ )
				{
		            int toXDelta = w_/2;
			    	int toYDelta = h_/2;
		            if( bcx_ != ecx_ )
		            	toYDelta += ((disH - h_)/2);
		            if( bcy_ != ecy_ )
		            	toXDelta += ((disW - w_)/2);
		            if( bcx_ > ecx_ )
		            	toXDelta += disW - w_;
		            if( bcy_ > ecy_ )
		            	toYDelta += disH - h_;
		            
					// Uses the same offsets as show, but runs from the end point back to the begin
					// point.
					animation_ = new TranslateAnimation(ecx_-toXDelta, bcx_-toXDelta, ecy_-toYDelta, bcy_-toYDelta);
					animation_.setFillAfter(true);
					// setDuration rejects a negative duration, so a negative dt_ is clamped to 0.
					if( dt_ < 0 )
						animation_.setDuration(0);
					else
						animation_.setDuration(dt_);
					animation_.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}
							
						public void onAnimationEnd(Animation animation) {
							// notifyFadeoutDone is skipped if the popup was already closed, for
							// example by the close button, but fadeoutDone_ is still set.
							if( !close_ )
							{
								notifyFadeoutDone(id_);
							}
							
							fadeoutDone_ = true;
							close();							
						}
							
						public void onAnimationRepeat(Animation animation) {
						}
					});
					webviewLayout_.startAnimation(animation_);
					// The reset comes after startAnimation, and the listener that sets the flag to
					// true runs later on the UI thread.
					fadeoutDone_ = false;

					if( debug_ )
						Log.i(TAG, "fadeout with animation duration:" + dt_);
				}
	            else
	            {
	            	// No slide to play back: fades out at once.
	            	if( !close_ )
	            		notifyFadeoutDone(id_);
	            	fadeoutDone_ = true;
	            	close();
	            }
	        }
    	});
    }
    
    // True once a fadeout has finished; this includes the case where no WebView layout existed.
    public boolean isFadeout()
    {
    	return fadeoutDone_;
    }

	// Opens the URL in whichever app handles ACTION_VIEW; the page's openURL bridge call comes
	// here.
	public static void openWebPage( String url ) {
		if( debug_ )
			Log.i(TAG, "===========openWebPage()========== ::" + url);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		GaApp._myActivity.startActivity(intent);
	}
}
