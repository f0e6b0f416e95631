/*
 * Hosts the engine as a FragmentActivity. It loads the native library and passes each lifecycle
 * callback first to a shared GaApp and then to AnBSDK. Native code calls its static purchase
 * methods: onPgOpen starts a purchase through AnBSDK billing, the callbacks store the outcome in
 * GaApp, and getPurchaseResult polls it.
 */
package com.syranor.EngineV4s;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.syranor.AnBSDK;
import com.syranor.AnBSDKCallback;
import com.syranor.EngineV4s.utils.GaUtil;
import com.syranor.ch2_kr.R;

public class GaApp_google_V3 extends FragmentActivity
{
	final static String TAG = "GaApp_google_V3";
	protected static GaApp_google_V3 activity;
	/**
	 * One GaApp for the process, created when this class loads and shared by the static purchase
	 * methods.
	 */
	protected static GaApp app = new GaApp();
	protected boolean _logOn = false;

    static final int RC_REQUEST = 10001;

	static
	{
		// The native engine behind GaJNI, AnBSDK and GaBannerPopup.
		System.loadLibrary("EngineV4s");
	}
    
	
	// --Google ------------------------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstance)
	{
		// The static references come first because app.onCreate reads GaApp._myActivity, and
		// AnBSDK.setGLSurfaceView needs the GL view that app.onCreate builds.
		activity = GaApp_google_V3.this;
		GaApp._myActivity = GaApp_google_V3.this;
		GaApp.mMarketType = GaUtil.IUTIL_PG_TYPE__PLAYSTORE_V3;

		app.onCreate(savedInstance);

		AnBSDK.createInstance(this);
		AnBSDK.setGLSurfaceView(GaApp.mGLView);
		AnBSDK.getInstance().initSDK(getString(R.string.platform_server_url), getString(R.string.billing_public_key), GaApp.debug);
		AnBSDK.getInstance().initGoogle(getString(R.string.google_server_client_id));
		// super.onCreate runs last, after the content view is already set.
		super.onCreate(savedInstance);
	}

	@Override
	public void onStart()
	{
		app.onStart();
		AnBSDK.getInstance().onStart();
		super.onStart();
	}

	@Override
	public void onStop()
	{
		app.onStop();
		AnBSDK.getInstance().onStop();
		super.onStop(); // wrap with onStart
	}

	@Override
	protected void onPause()
	{
		app.onPause();
		AnBSDK.getInstance().onPause();
		super.onPause(); // wrap with onResume
	}

	@Override
	protected void onResume()
	{
		app.onResume();
		AnBSDK.getInstance().onResume();
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		// GaApp.onDestroy ends the process, so the SDK goes first.
		AnBSDK.getInstance().onDestroy();
		app.onDestroy();
		super.onDestroy(); // wrap with onCreate
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		app.onActivityResult(requestCode, resultCode, data);
		AnBSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		app.onRequestPermissionsResult(requestCode, permissions, grantResults);
		AnBSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * There is no super call, so the default finish on back never runs and GaApp alone decides
	 * what back does.
	 */
	@Override
	public void onBackPressed()
	{
		app.onBackPressed();
	}

	public static int updatePurchaseResult()
	{
		return app.updatePurchaseResult(); 
	}

    // Called by engine(JNI), this is request of purchase
	public static void onPgOpen(final String _pid, String _text, String _tid, String _jData, String _uri)
	{
		// Set before any check so that a polling engine gets 1 from getPurchaseResult until a
		// callback or the failure below stores a result.
		GaApp.paidStep = GaApp.STATE_WAIT;

        Log.d(TAG, "GaApp_google_V3 onPgOpen");
		Log.d(TAG, "GaApp onPgOpen");
        Log.d(TAG, "GaApp.paidStep = "+ GaApp.paidStep);
		
		if(GaApp.debug)
		{
			Log.d(TAG, "onPgOpen");
			Log.d(TAG, "_pid = "+ _pid);
			Log.d(TAG, "_text = "+ _text);
			Log.d(TAG, "_tid = "+ _tid);
			Log.d(TAG, "_jData = "+ _jData);
			Log.d(TAG, "_uri = "+ _uri);
		}

        int pID = AnBSDK.ProcessId;

        // Without billing the request fails at once. The SDK result is reported, and
        // setPaidResult(false) moves the step to STATE_RESULT, so the next getPurchaseResult
        // returns 2.
        if (AnBSDK.getBilling() == null) {
			AnBSDK.callSDKResult(pID, -1, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_NOTINITIALIZED, "Billing is not initialized."));
            app.setPaidResult(false,"Billing is not initialized.");
            return;
        }

        // The callbacks can arrive later. On success the next getPurchaseResult returns 0, and
        // result becomes the text returned by getPurchaseResultInfo.
        AnBSDK.getBilling().purchase(_pid, _jData, new AnBSDKCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                Log.d(TAG, "AnBSDK.getBilling().purchase  onSuccess = "+ result);
                app.setPaidResult(true, result);
            }

            @Override
            public void onFail(String result)
            {
                Log.d(TAG, "AnBSDK.getBilling().purchase  onFail = "+ result);
                if (result.equals("cancel"))
                {
                    app.setPaidResult(false, result);
                }
                else
                {
                    app.setPaidResult(false, result);
                }
            }
        });
	}

	public static void onPgClose()
	{
	}

	public static int getPurchaseResult()
	{
		return app.getPurchaseResult();
	}

	public static String getPurchaseResultInfo()
	{
		return app.getPurchaseResultInfo();
	}


}
