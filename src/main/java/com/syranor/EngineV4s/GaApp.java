/*
 * Holds the engine's Android-side state in static fields and does the per-activity work that a
 * host activity forwards to it. It builds the GL surface and a hidden input view, feeds sensor
 * readings to native code, and pauses, resumes and ends the sound system, native engine and GL
 * view in a fixed order. Purchase progress is tracked in paidStep, bPaid and paidInfo:
 * setPaidResult fills them, and getPurchaseResult reads them back and resets them. The host must
 * set _myActivity before onCreate runs, because onCreate and the later calls use it.
 */
package com.syranor.EngineV4s;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.syranor.EngineV4s.utils.GaGLSurfaceView;
import com.syranor.EngineV4s.utils.GaIME;
import com.syranor.EngineV4s.utils.GaSoundManager;
import com.syranor.EngineV4s.utils.GaUtil;
import com.syranor.EngineV4s.utils.GaWebView;

import java.util.ArrayList;
import java.util.List;

public class GaApp implements SensorEventListener,ActivityCompat.OnRequestPermissionsResultCallback {
	// Billing Result
	static final int STATE_NONE = 0;
	static final int STATE_WAIT = 1;
	static final int STATE_RESULT = 2;

	// Log Tag
	private static String TAG = "GaApp";
	protected static final String TAG_BILLING = "ANB BILLING";

	public static String AID = "OA00000000";

	public static String APP_KEY = "";
	public static String USER_KEY = "";

	public static boolean vibration = true;
	public static boolean debug = true;

	public static boolean keepScreenOn = true;
	public static boolean addShortcut = true;

	public static boolean isLogin;
	public static boolean isLogout;
	
	public static int mMarketType;
	public static Uri mIntentUri;

	public static GaGLSurfaceView mGLView;
	public static GaIME mImeEditText;
	public static Activity _myActivity;
	public static GaApp _myApp;
	
	public static String OMGID = "";
	public static String BP_IP = "";
	public static int BP_Port = 0;
	
	private final static int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	
	private static SensorManager sensorManager;
	private static Sensor accelerometerSensor;
	private static Sensor orientationSensor;
	
	//////////billing
	static int paidStep = 0;
	static boolean bPaid;
	static String paidInfo = "";
	
	static protected String PID = "";
	static protected String DESC = "";
	static protected String TID = "";
	static protected String DATA = "";
	static protected String URI = "";
	static protected String KEY_PNAME = "";
	/////////

	//NSTORE //
	public static String NSTORE_PUBLIC_KEY = "";

	public void onCreate(Bundle savedInstance)
	{
		// Set first so that static callers such as GaJNI.checkPermission reach this instance.
		_myApp = GaApp.this;
		
		if(debug) Log.i(TAG," ###########################################################");
		if(debug) Log.i(TAG," ====================== GaApp Start =======================");
		if(debug) Log.i(TAG," ###########################################################");

		// The GL view is built on the application context and the IME view on the activity.
		mGLView = new GaGLSurfaceView(_myActivity.getApplicationContext()); //create OpenGL surface
		mImeEditText = new GaIME(_myActivity);
		_myActivity.setContentView(mGLView);
		// addContentView layers the input view over the GL surface set just above; its 1x1 layout
		// keeps it out of sight while it stays attached to the window.
		_myActivity.addContentView(mImeEditText, new LinearLayout.LayoutParams(1, 1));

		_myActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // IME
		if (keepScreenOn)
			_myActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // prevent sleep

		// getDefaultSensor returns null when the device lacks that sensor, and onStart registers
		// only the sensors it finds.
		sensorManager = (SensorManager) _myActivity.getSystemService(Context.SENSOR_SERVICE);
		accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		// permitAll lifts every StrictMode thread-policy check on this thread, so disk or network
		// work done here is not flagged.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

		if (addShortcut)
			addShortcut(_myActivity); // add shortcut icon to android launcher

		Log.i(TAG, "AID : " + AID);
		GaUtil.initADID();
	}
	
	public void runOnGLThread(final Runnable r)
	{
		// The GL view's event queue runs r, not the calling thread.
		mGLView.queueEvent(r);
	}

	public void onStart()
	{
		if(debug) Log.i(TAG,"===========onStart()==========");
		// Both registrations use this object as the listener, so onSensorChanged tells them apart
		// by sensor type, and onStop removes both with one unregisterListener call.
		if (accelerometerSensor != null)
			sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
		if (orientationSensor != null)
			sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
	}	
	
	public void onStop()
	{
		if(debug) Log.i(TAG,"===========onStop()==========");
		if (sensorManager != null)
		{
			sensorManager.unregisterListener(this);
		}
	}

	public void onSaveInstanceState(Bundle savedInstanceState)
	{
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	public void onSensorChanged(SensorEvent event)
	{
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) 
		{
			// Accelerometer axes are scaled to 80% before they reach native code: 9.81 on one axis
			// arrives as about 7.85. Orientation values below pass through unscaled.
			float ax = event.values[0] * 0.8f;
			float ay = event.values[1] * 0.8f;
			float az = event.values[2] * 0.8f;

			// This runs on the thread the sensor framework delivers to, which is the main thread
			// for a listener registered without a handler, not the GL thread.
			GaJNI.nativeUpdateAccelerometer(ax, ay, az);
		} 
		else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) 
		{
			float ox = event.values[0];
			float oy = event.values[1];
			float oz = event.values[2];

			GaJNI.nativeUpdateOrientation(ox, oy, oz);
	    }
	}	
	
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{		
	}

	public void onPause()
	{
		if(debug) Log.i(TAG,"===========onPause()==========");

		// Sound System
		GaSoundManager.getInstance().pause();

		// The native engine pauses before the GL view stops. onResume runs the reverse, bringing
		// the GL view back before sound and native code.
		GaJNI.nativePause();

		mGLView.onPause();
	}
	
	public void onResume()
	{
		if(debug) Log.i(TAG,"===========onResume()==========");

		// GL View
		mGLView.onResume();

		// Sound System
		GaSoundManager.getInstance().resume();

		GaJNI.nativeResume();
	}

	public void onDestroy()
	{
		if(debug) Log.i(TAG,"===========onDestroy()==========");

		// Teardown order is GL background work, then sound, then native code. The final
		// killProcess then ends this process outright.
		mGLView.stopBackground();

		// Sound System
		GaSoundManager.getInstance().cleanup();

		GaJNI.nativeDone();
		
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Back presses are handled in priority order. An open web view closes first; otherwise, if
	 * GaUtil._callbackBackPressed is set, native code gets the press, and if not, the close popup
	 * opens.
	 */
	public void onBackPressed()
	{
		// If webview is open, close it
		if (GaWebView.webView != null)
		{
			GaWebView.closeWebViewPopup();
		}
		else
		{
			if (GaUtil._callbackBackPressed)
				GaJNI.nativeOnBackPressed();
			else
				GaUtil.openClosePopup();
		}
	}

	public boolean onCreateOptionMenu(Menu menu)
	{
		if(debug) Log.i(TAG,"===========onCreateOptionMenu()==========");
		return true;
	}
	
	/**
	 * Stores the request and resets paidStep to STATE_NONE. GaApp_google_V3.onPgOpen instead sets
	 * STATE_WAIT and starts the purchase itself.
	 */
	public void onPgOpen(String _pid, String _text,
			String _tid, String _jData, String _uri)
	{
		if(debug) Log.i(TAG_BILLING," onPgOpen aid:"+AID+", pid : " + _pid + ", text : " + _text + ", tid : " + _tid + ", json : " + _jData + ", uri : " + _uri);

		PID = _pid;
		DESC = _text;
		TID = _tid;
		DATA = _jData;
		URI = _uri;
		paidStep = STATE_NONE;
	}
	
	public void onPgClose()
	{
	}

	/**
	 * Returns the raw paidStep without resetting it, unlike getPurchaseResult.
	 */
	public int updatePurchaseResult()
	{
		return paidStep;
	}
	/**
	 * Returns 1 while idle or waiting, and once a result arrived 0 when it was paid, else 2. Any
	 * known state is consumed back to STATE_NONE. An unknown state returns 2 and is left as is.
	 */
	public int getPurchaseResult()
	{
		int res;
		switch(paidStep)
		{
			case STATE_NONE:
			case STATE_WAIT:
				res = 1;
				break;
			case STATE_RESULT:
				res = 2;
				break;
			default:
				return 2;
		}

		paidStep = STATE_NONE;
		// Example: after setPaidResult(true, msg), res is 2, the step resets, and bPaid turns res
		// into 0. A second call then finds STATE_NONE and returns 1.
		if(bPaid && res == 2)
			res = 0; //success

		return res;
	}

	public String getPurchaseResultInfo()
	{
		Log.d(TAG_BILLING, "=== getPurchaseResultInfo: " + paidInfo);
		return paidInfo;
	}
	
	/**
	 * Makes the outcome ready for getPurchaseResult and clears the request fields; URI keeps its
	 * value.
	 */
	public void setPaidResult(boolean _result, String _msg)
	{
		if(_result)
		{
			Log.d(TAG_BILLING, "===setPaidResult : Success======");
			bPaid = true;
		}
		else
		{
			Log.d(TAG_BILLING, "===setPaidResult : Failed ======");
			bPaid = false;
		}

		paidStep = STATE_RESULT;
		paidInfo = _msg;

		PID = "";
		DESC = ""; 
		TID = "";
		DATA = "";
	}

	/**
	 * Works like the two-argument form but leaves paidInfo unchanged, so getPurchaseResultInfo
	 * returns the previous message.
	 */
	public void setPaidResult(boolean _result)
	{
		if(_result)
		{
			Log.d(TAG_BILLING, "===setPaidResult : Success======");
			bPaid = true;
		}
		else
		{
			Log.d(TAG_BILLING, "===setPaidResult : Failed ======");
			bPaid = false;
		}

		paidStep = STATE_RESULT;

		PID = "";
		DESC = ""; 
		TID = "";
		DATA = "";
	}

	public void checkPermission()
	{
		// Runtime permission requests exist only from Android 6.0 (M); earlier versions grant
		// permissions at install.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return;

		final List<String> permissionsList = new ArrayList<String>();
		addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE);
		addPermission(permissionsList, Manifest.permission.READ_CONTACTS);
		addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// Only permissions not yet granted are requested, and if all three are held no request is
		// made. The request is posted to the UI thread, so any thread may call this, and it is
		// tagged with code 124.
		if (permissionsList.size() > 0) {
			final Activity activity = _myActivity;
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
				}
			});
		}
	}

	private void addPermission(List<String> permissionsList, String permission)
	{
		if (!(ContextCompat.checkSelfPermission(_myActivity, permission) == PackageManager.PERMISSION_GRANTED))
		{
			permissionsList.add(permission);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
	}

    public void addShortcut(Activity activity) {
        SharedPreferences pref = activity.getSharedPreferences("PrefName", Context.MODE_PRIVATE);
        // The installed_shortcut flag in PrefName lets the broadcast go out only once; after that
        // the method does nothing until app data is cleared.
        boolean bFirstShortcut = pref.getBoolean("installed_shortcut", false);

        if(bFirstShortcut==false){
            String shortcutName = activity.getString(activity.getApplicationInfo().labelRes);

            String app_uid = activity.getPackageName();
            Intent shortcutIntent = activity.getPackageManager().getLaunchIntentForPackage(app_uid);

            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity.getApplicationContext(), activity.getApplicationInfo().icon));
            // This launcher action decides on its own whether to add the icon, and duplicate=false
            // asks it not to add a second one. The broadcast returns no result, so the flag below
            // is set either way.
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            intent.putExtra("duplicate", false);

            activity.getApplicationContext().sendBroadcast(intent);

            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("installed_shortcut", true);
            edit.commit();
        }
    }
}
