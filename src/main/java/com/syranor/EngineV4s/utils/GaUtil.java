/*
 * Static helpers that connect a native engine, reached through GaJNI, with the Android activity
 * held in GaApp._myActivity. Nearly every method reads that activity, so it must be set before any
 * call. Work that touches views, dialogs, toasts or the clipboard is posted to the UI thread with
 * runOnUiThread, so those calls return before anything appears. Static fields carry state between
 * calls: a screenshot is requested with QuerySaveFrameBuffer, taken by saveFrameBuffer on the GL
 * thread and read back with GetSaveFrameBufferURI. playMovie swaps the GL view for a VideoView and
 * stopMovie swaps it back, while initADID fills the value that getADID returns.
 */
package com.syranor.EngineV4s.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.syranor.EngineV4s.GaApp;
import com.syranor.EngineV4s.GaJNI;
import com.syranor.ch2_kr.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.IntBuffer;
import java.util.Locale;
import java.util.UUID;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * The DefaultLocale lint suppression covers the whole class, so locale-dependent string calls
 * anywhere in it raise no lint warning.
 */
@SuppressLint("DefaultLocale")
public class GaUtil {
	private static String TAG = "engine.V4s.GaUtil";

	/**
	 * Store-type codes. The numbers are not contiguous: 5 is skipped and the last code is 101.
	 * Callers must match exact values and must not treat the codes as a range.
	 */
	public static final int IUTIL_PG_TYPE__TSTORE = 0;// tstore
	public static final int IUTIL_PG_TYPE__OZSTORE = 1;// ozstore
	public static final int IUTIL_PG_TYPE__OLSTORE = 2;// olstore
	public static final int IUTIL_PG_TYPE__APPSTORE = 3;// appstore
	public static final int IUTIL_PG_TYPE__PLAYSTORE = 4;// google play
	public static final int IUTIL_PG_TYPE__PLAYSTORE_V3 = 6; // google v3
	public static final int IUTIL_PG_TYPE__CROSSMO = 7; // crossmo store
	public static final int IUTIL_PG_TYPE__NSTORE = 8; // nstore
	public static final int IUTIL_PG_TYPE__1SDK = 101; // 1sdk

	//////////////////////////////////////
	public static boolean _callbackBackPressed = false;

	/**
	 * Creates the folder under the app's private files directory. It returns true whenever the
	 * folder was absent, without checking what mkdirs returned. A folder that already exists gives
	 * false, even though that case is logged as a failure.
	 */
	public static boolean CreateFolder(String folderName) {
		String path = GaApp._myActivity.getFilesDir().getAbsolutePath() + File.separator + folderName;
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
			Log.i("CJLEE", "create folder : " + path);
			return true;
		}
		Log.i("CJLEE", "create folder failed : " + path);
		return false;
	}

	/**
	 * Enables or disables the back-pressed callback.
	 *
	 * @param enable
	 *            (int) 0 = disable, otherwise = enable
	 */
	public static void enableCallbackOnBackPressed(int enable) {
		// Zero clears the flag and any other value sets it, negative values included.
		if (enable == 0) {
			_callbackBackPressed = false;
		} else {
			_callbackBackPressed = true;
		}
	}

	/**
	 * Each dialog shows its own call's title, message and flag, even when a second call comes
	 * before the first one's UI runnable runs.
	 */
	public static void openDialog(final String title, final String msg, final boolean finished) {
		GaApp._myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(GaApp._myActivity)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(title)
						.setMessage(msg)
						.setCancelable(false)
						.setPositiveButton(
								GaApp._myActivity.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (finished == true)
											GaApp._myActivity.finish();
									}
								})
						.setOnKeyListener(
								new DialogInterface.OnKeyListener() {
									public boolean onKey(DialogInterface arg0,
											int keyCode, KeyEvent event) {
										// Swallowing menu, search and back, together with
										// setCancelable(false), leaves the OK button as the only
										// way to close the dialog.
										if (keyCode == KeyEvent.KEYCODE_MENU
												|| keyCode == KeyEvent.KEYCODE_SEARCH
												|| keyCode == KeyEvent.KEYCODE_BACK) {
											return true; // consume the key
										}
										return false;
									}
								}).show();
			}
		});
	}

	public static void openClosePopup() {
		GaApp._myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Yes finishes the activity. No has an empty handler, so it only closes the dialog
				// and the app keeps running.
				new AlertDialog.Builder(GaApp._myActivity)
						.setTitle(
								GaApp._myActivity.getString(R.string.quit_title))
						.setMessage(GaApp._myActivity.getString(R.string.quit))
						.setCancelable(false)
						.setPositiveButton(
								GaApp._myActivity.getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										GaApp._myActivity.finish();
									}
								})
						.setNegativeButton(
								GaApp._myActivity.getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface arg0,
									int keyCode, KeyEvent event) {
								// As in openDialog, these keys are consumed so that back cannot
								// close the quit prompt.
								if (keyCode == KeyEvent.KEYCODE_MENU
										|| keyCode == KeyEvent.KEYCODE_SEARCH
										|| keyCode == KeyEvent.KEYCODE_BACK) {
									return true; // consume the key
								}
								return false;
							}
						})
						.show();
			}
		});
	}

	static public void ShowToast(final Context context, final String str) {
		// Built and shown on the UI thread: the engine's thread has no looper for a toast.
		GaApp._myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, str, Toast.LENGTH_LONG).show();
			}
		});
	}

	// ======================================================================
	static public int getDisplayWidth() {
		// Reads the pixel size of the default display through fresh DisplayMetrics on each call,
		// so the width follows the current rotation.
		Display display = ((WindowManager) GaApp._myActivity
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics out_val = new DisplayMetrics();
		display.getMetrics(out_val);

		return out_val.widthPixels;
	}

	static public int getDisplayHeight() {
		Display display = ((WindowManager) GaApp._myActivity
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics out_val = new DisplayMetrics();
		display.getMetrics(out_val);

		return out_val.heightPixels;
	}

	// ======================================================================
	static public String getDUID() {
		if (GaApp.debug == true)
			Log.i("WIFI", "getDUID");
		// Passes an empty string to the native call and returns its result unchanged.
		return GaJNI.nativegetDUID("");
	}

	// ======================================================================
	static public String getDUID1_0() {
		if (GaApp.debug == true)
			Log.i("WIFI", "getDUID1_0");
		return getDUID1_0withContext(GaApp._myActivity);
	}

	// ======================================================================
	static public String getDUID1_0withContext(Context context) {
		if (GaApp.debug == true)
			Log.i("WIFI", "getDUID1_0withContext");

		// create UUID from different information
		String sdid = "";
		String ssin = "";
		try {
			TelephonyManager tman = (TelephonyManager) GaApp._myActivity
					.getSystemService(Context.TELEPHONY_SERVICE);

			// The telephony service is taken from GaApp._myActivity rather than from the context
			// argument. The MAC address and ANDROID_ID below use the argument.
			sdid = sdid + tman.getDeviceId();
			ssin = ssin + tman.getSimSerialNumber();
			if (GaApp.debug == true)
				Log.i(TAG, "getDUID1_0withContext : " + sdid + " / " + ssin);
		}

		catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "FATAL ERROR: could not connect to telephony subsystem");
			Log.e(TAG, "Exception object: " + ex);
		}

		// WiFi MAC address
		String _macaddress = (getMacaddress_(context, true));

		// ANDROID_ID
		String androidDeviceID = (sdid + ssin + _macaddress + Settings.Secure
				.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

		// UUID.nameUUIDFromBytes makes a type-3, MD5-based UUID, so identical concatenated inputs
		// give the same ID on every call. The bytes come from the default charset.
		return "DUID1.0:" + UUID.nameUUIDFromBytes(androidDeviceID.getBytes())
				.toString();
	}

	// ======================================================================
	static public String getMacaddress() {
		return getMacaddress_(GaApp._myActivity, false);
	}

	static public String getMacaddressPopup() {
		return getMacaddress_(GaApp._myActivity, true);
	}

	static public String getMacaddress_(Context context, boolean popup) {
		String macAddr = null;

		WifiManager mWifiManager = (WifiManager)context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo myWifiInfo = mWifiManager.getConnectionInfo();
		macAddr = myWifiInfo.getMacAddress();
		// The popup flag only decides whether a null MAC address is returned as null or as "".
		if (macAddr == null && popup)
			macAddr = "";

		if (GaApp.debug == true) {
			Log.i("WIFI", "macAddr:" + macAddr);
		}
		return macAddr;
	}

	static public String getLocale() {
		// get default locale country
		return Locale.getDefault().getCountry();
	}

	static public String getLanguage() {
		// get default locale language
		String language = Locale.getDefault().getLanguage();
		if (GaApp.debug == true) {
			Log.i(TAG,
					" getLanguage : ["
							+ Locale.getDefault()
							+ "] ["
							+ Locale.getDefault().getLanguage()
							+ "] ["
							+ Locale.getDefault().getCountry()
							+ "]");
		}
		return language;
	}

	static public String getNetworkOperator() {
		String networkOperator = "";

		try {
			TelephonyManager telephonyManager = (TelephonyManager) GaApp._myActivity
					.getSystemService(Context.TELEPHONY_SERVICE);

			networkOperator = telephonyManager.getNetworkOperatorName();
			// One specific operator display name is replaced with a fixed name. Every other name
			// is returned as the system reports it.
			if (networkOperator.equals("로밍 표시기 사용 안함")) {
				networkOperator = "LG U+";
			}
			if (GaApp.debug == true)
				Log.i(TAG, "getNetworkOperatorName : " + networkOperator);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "FATAL ERROR: could not connect to telephony subsystem");
			Log.e(TAG, "Exception object: " + ex);
		}

		return networkOperator;
	}

	static public String getNetworkSimCountryIso() {
		String networkOperatorSimCountryIso = "";

		try {
			TelephonyManager telephonyManager = (TelephonyManager) GaApp._myActivity
					.getSystemService(Context.TELEPHONY_SERVICE);

			// The country comes from the SIM card, not from the network or the locale. When the
			// telephony lookup throws, the result stays "".
			networkOperatorSimCountryIso = telephonyManager.getSimCountryIso();
			if (GaApp.debug == true)
				Log.i(TAG, "getSimCountryIso : " + networkOperatorSimCountryIso);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "FATAL ERROR: could not connect to telephony subsystem");
			Log.e(TAG, "Exception object: " + ex);
		}

		return networkOperatorSimCountryIso;
	}

	// ======================================================================
	static public String getFingerprint() {
		return Build.FINGERPRINT;
	}

	// ======================================================================
	static public String getOSInfo() {
		return Build.VERSION.RELEASE;
	}

	// ======================================================================
	static public String getModelInfo() {
		return Build.MODEL;
	}

	static public void logAllDeviceInfo() {
		// Logs nothing unless debug is on.
		if (GaApp.debug == false) {
			return;
		}
		// hardware information
		Log.d(TAG, "BOARD  " + Build.BOARD);
		Log.d(TAG, "BRAND  " + Build.BRAND);
		Log.d(TAG, "CPU_ABI  " + Build.CPU_ABI);
		Log.d(TAG, "DEVICE  " + Build.DEVICE);
		Log.d(TAG, "DISPLAY  " + Build.DISPLAY);
		Log.d(TAG, "FINGERPRINT  " + Build.FINGERPRINT);
		Log.d(TAG, "HOST  " + Build.HOST);
		Log.d(TAG, "ID  " + Build.ID);
		Log.d(TAG, "MANUFACTURER  " + Build.MANUFACTURER);
		Log.d(TAG, "MODEL  " + Build.MODEL);
		Log.d(TAG, "PRODUCT  " + Build.PRODUCT);
		Log.d(TAG, "TAGS  " + Build.TAGS);
		Log.d(TAG, "TYPE  " + Build.TYPE);
		Log.d(TAG, "USER  " + Build.USER);
	}

	/**
	 * Reads ANDROID_ID directly. Unlike getDUID1_0withContext, it does not hash or combine the
	 * value.
	 */
	static public String getAndroidID() {
		return Settings.Secure.getString(GaApp._myActivity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	static public String getDeviceID() {
		TelephonyManager tman;
		String DeviceID = "";
		try {
			tman = (TelephonyManager) GaApp._myActivity
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Returns "" when the telephony lookup throws. Otherwise it returns whatever
			// getDeviceId gives.
			DeviceID = tman.getDeviceId();
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "FATAL ERROR: could not connect to telephony subsystem");
			Log.e(TAG, "Exception object: " + ex);
		}
		return DeviceID;
	}

	static public String getVenderID() {
		FileInputStream inputStream = null;
		String vender_id = null;
		try {
			// The ID is kept on the first line of a private file named ".vid" in the app's files
			// directory.
			inputStream = GaApp._myActivity.openFileInput(".vid");

			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			vender_id = reader.readLine();
		} catch (Exception ex) {
			Log.e(TAG, "FATAL ERROR: could not read vender_id");
			Log.e(TAG, "Exception object: " + ex);
			vender_id = null;
		} finally {
			// When openFileInput failed, inputStream is null and the close error is only logged.
			try {
				inputStream.close();
			} catch (Exception exp) {
				Log.e(TAG, "Exception object: " + exp);
			}
		}
		// This branch runs when the file is missing, unreadable or empty (readLine returns null
		// for an empty file). A random UUID is created and written, so later calls read the same
		// value back. If the write fails, this call still returns the new UUID but the next call
		// will make another one.
		if (vender_id == null) {
			vender_id = UUID.randomUUID().toString();

			FileOutputStream outputStream = null;
			try {
				outputStream = GaApp._myActivity.openFileOutput(".vid", Context.MODE_PRIVATE);
				PrintWriter writer = new PrintWriter(outputStream);

				writer.println(vender_id);
				writer.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e(TAG, "FATAL ERROR: could not write vender_id");
				Log.e(TAG, "Exception object: " + ex);
			} finally { // Close FileOutputStream object.
				try {
					outputStream.close();
				} catch (Exception ex) {
					Log.e(TAG, "Exception object: " + ex);
				}
			}
		}

		if (vender_id == null) {
			vender_id = "";
		}
		return vender_id;
	}

	// ======================================================================
	static public String getCountry() {
		// The country is the SIM's ISO code from getNetworkSimCountryIso, not the locale country
		// that getLocale returns.
		return getNetworkSimCountryIso();
	}

	// ======================================================================
	static public String getPackageName() {
		return GaApp._myActivity.getPackageName();
	}

	// ======================================================================
	/**
	 * WIFI 상태값을 가져온다.
	 */
	static public boolean isWifiEnable() {
        WifiManager wifi;
        boolean isWifiEnable;
        wifi = (WifiManager) (GaApp._myActivity
                .getSystemService(Context.WIFI_SERVICE));
        // Reports whether the Wi-Fi radio is switched on, not whether a network is connected.
        isWifiEnable = wifi.isWifiEnabled();

		return isWifiEnable;
	}

	/**
	 * 3G 또는 LTE 상태값을 가져온다
	 */
	static public boolean is3GEnable() {
        ConnectivityManager connMgr;
        boolean isNetworkEnable;
		connMgr = (ConnectivityManager) GaApp._myActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connMgr == null)
			return false;

		try {
            // With no mobile network info, the call on info throws and the catch returns false, as
            // it does for any other failure.
            NetworkInfo info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            isNetworkEnable = info.isAvailable() && info.isConnected();
		} catch (Exception e) {
			isNetworkEnable = false;
		}

		return isNetworkEnable;
	}

	// ======================================================================
	static public long getFreeSpaceSize() {
        long blockSize;
        long blockCount;

		File root;

        root = Environment.getDataDirectory();

		if (root != null) {
            StatFs sf = new StatFs(root.getPath());
			// Free bytes equal available blocks times block size. For example, 1000 blocks of 4096
			// bytes give 4096000. The product is computed in long, so large volumes do not
			// overflow.
			blockSize = sf.getBlockSize();
            blockCount = sf.getAvailableBlocks();
			return blockSize * blockCount;
		}

		return -1;
	}

	// ======================================================================
	static public int getPhoneBookCount() {
        Uri base_uri;
        Cursor mCursor = null;
        int totalCount = 0;
        
		try {
			base_uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			// Queries one row per phone number, sorted by display name, so a contact with two
			// numbers counts twice.
			mCursor = GaApp._myActivity.getContentResolver().query(base_uri,
					null, null, null, "display_name");

			mCursor.moveToFirst();
			totalCount = mCursor.getCount();

		} catch (Exception e) {
			if (GaApp.debug == true)
				Log.i(TAG, e.toString());
			
			// -1 marks a failed query, such as a null cursor or a refused permission, and keeps it
			// apart from an empty phone book (0). The finally block closes the cursor on both
			// paths.
			return -1;
		} finally {

			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return totalCount;
	}
	
	// ======================================================================
	static public String getPhoneBook(int offset, int count) {
        Uri base_uri;
        Cursor mCursor = null;
        
		try {
			base_uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			mCursor = GaApp._myActivity.getContentResolver().query(base_uri, null, null,
					null, "display_name");

			// A new cursor sits before the first row, at position -1, so move(offset+1) lands on
			// row index offset. An offset of 0 gives the first row.
			mCursor.move(offset+1);

			// 목록 count 구함
            int row = mCursor.getCount();
            int column = mCursor.getColumnCount();

			if (GaApp.debug == true)
				Log.i(TAG, "row=" + row + " column=" + column);

			// An empty result returns the literal "{[]}", which has a different shape from the
			// other returns.
			if (row == 0 || column == 0)
				return "{[]}";

			// The page is clamped to the rows left. With 10 rows, offset 8 and count 5, the count
			// becomes 2 and rows 8 and 9 are returned. With offset 12, the count becomes -2 and
			// the method falls through to the empty result at the end.
			if (offset + count > row)
				count = row - offset;
			
			if (count > 0) {
				String retVal = "{";
				retVal += "\"total\":" + row + ",";
                retVal += "\"offset\":" + offset + ",";
                retVal += "\"count\":" + count + ",";
				retVal += "\"phone_book\":[";

                int nameColumn = mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int phoneColumn = mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                for(int x = 0; x < count; x++) {
                	if (x > 0) retVal += ",";
                	
                	// JSONObject.quote adds the surrounding quotes and escapes special characters,
                	// so names and numbers can be inserted into the hand-built JSON string.
                	retVal += "{\"name\":" + JSONObject.quote(mCursor.getString(nameColumn)) + ",";
                	retVal += "\"phone\":" + JSONObject.quote(mCursor.getString(phoneColumn)) + "}";

                	mCursor.moveToNext();
                }
                retVal += "]}";

				return retVal;
			}

		} catch (Exception e) {
			if (GaApp.debug == true)
				Log.i(TAG, e.toString());

			// A failure returns an object keyed "list" with no "total". The empty-page return at
			// the end uses "phone_book" and includes "total".
			return "{\"offset\":0,\"count\":0,\"list\":[]}";
		} finally {

			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		// Reached when the clamped count is zero or negative, that is, when offset is at or past
		// the last row.
		return "{\"total\":0,\"offset\":0,\"count\":0,\"phone_book\":[]}";
	}

	static public String[] getPhoneBookAll() {
        Uri base_uri;
        Cursor mCursor = null;
        String[] phoneBookArray = null;
		try {
			base_uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			mCursor = GaApp._myActivity.getContentResolver().query(base_uri, null, null,
					null, "display_name");
			
			mCursor.moveToFirst();

			// 목록 count 구함
            int row = mCursor.getCount();
            int column = mCursor.getColumnCount();
			
			if (GaApp.debug == true)
				Log.i(TAG, "row=" + row + " column=" + column);
			
			if (row == 0 || column == 0)
				return null;
			
            // A flat array of twice the row count. Names sit at even indexes and numbers at the
            // odd index after them, so entry k is name [2k] and phone [2k+1].
            phoneBookArray = new String[row * 2];
			{
	            int nameColumn = mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
	            int phoneColumn = mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
	
	            for(int x = 0; x < row; x++) {
					String name = mCursor.getString(nameColumn);
					String phone = mCursor.getString(phoneColumn);
					phoneBookArray[x * 2] = name;
					phoneBookArray[x * 2 + 1] = phone;

	            	mCursor.moveToNext();
	            }
			}

		} catch (Exception e) {
			if (GaApp.debug == true)
				Log.i(TAG, e.toString());
			
			// An exception during the loop returns the array filled up to that point, with nulls
			// after it. An exception before allocation returns null.
			return phoneBookArray;
		} finally {

			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return phoneBookArray;
	}
	
	public static byte[] ConvertCP949toUTF8(byte[] src) {
		byte[] bNew = null;
		try {
            // Decodes the bytes with the KSC5601 charset and re-encodes them as UTF-8. Bytes that
            // do not decode become replacement characters. A charset the platform lacks gives
            // null.
            String text = new String(src, "KSC5601");

			bNew = text.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.fillInStackTrace();
			Log.e("ConvertCP949toUTF8", "src 3 " + e.getMessage());
            bNew = null;
		}
       return bNew;
    }
	
	public static byte[] ConvertUTF8toCP949(byte[] src) {
		byte[] bNew = null;
		try {
            String text = new String(src, "utf-8");
			
			bNew = text.getBytes("KSC5601");
		} catch (UnsupportedEncodingException e) {
			e.fillInStackTrace();
            bNew = null;
		}
       return bNew;
    }
	
	static public String convertStreamToString(InputStream is) {
        /*
		 * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
		try {
			// Appends "\n" after each line, so "\r\n" endings become "\n" and a final line with no
			// line ending gains one. The stream is closed in every case.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        return sb.toString();
    }
	
	public static boolean isNull(String str) {
		// A string of only whitespace also counts as null. For example, "  " trims to length 0 and
		// returns true.
		if(str == null || str.trim().length() == 0) return true;
		return false;
	}
	
	public static void shareKakaoTalk_Msg(String subject, String message) {
		
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setPackage("com.kakao.talk");
        
	}
	
	public static void shareKakaoTalk_Image(String uriString) {
		
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("image/png");

        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriString));
        
        sendIntent.setPackage("com.kakao.talk");
        
	}
	
	/**
	 * 로컬 파일 이미지를 rgba binary 로 읽을때 사용. 앞 8 바이트는 가로세로 size 데이터이다.
	 * 
	 * @param ImageName
	 *            filesDir 의 path 를 제외한 파일명.
	 */
	public static byte[] LoadGaImage(String ImageName, int sx, int sy) {
        Bitmap bm1 = null;
        String path = GaApp._myActivity.getFilesDir() + File.separator + ImageName;

		Log.e("LoadGaImage", "check exist - " + path);
		// A missing file returns null at once, without trying to decode it.
		if (!(new File(path)).exists()) {
			return null;
		}
		try {
            bm1 = BitmapFactory.decodeFile(path);

			int bmx = bm1.getWidth();
			int bmy = bm1.getHeight();
			int x;
			int y;

			// Scaling happens only when both sizes are positive. If either is zero or negative,
			// the bitmap keeps its own size.
			if (sx > 0 && sy > 0) {
				bm1 = Bitmap.createScaledBitmap(bm1, sx, sy, true);
				x = sx;
				y = sy;
			} else {
				x = bmx;
				y = bmy;
			}

            // Eight header bytes are followed by four bytes per pixel. A 2 by 2 image gives (4 +
            // 2) * 4 = 24 bytes.
            byte[] ray = new byte[(x * y + 2) * 4];

			// Width and then height are stored little-endian. A width of 300 (0x12C) is written as
			// 0x2C, 0x01, 0, 0.
			ray[0] = (byte) ((x & 0x000000ff) >> 0);
			ray[1] = (byte) ((x & 0x0000ff00) >> 8);
			ray[2] = (byte) ((x & 0x00ff0000) >> 16);
			ray[3] = (byte) ((x & 0xff000000) >> 24);
			ray[4] = (byte) ((y & 0x000000ff) >> 0);
			ray[5] = (byte) ((y & 0x0000ff00) >> 8);
			ray[6] = (byte) ((y & 0x00ff0000) >> 16);
			ray[7] = (byte) ((y & 0xff000000) >> 24);

			int i = 8;

			// Pixels are written row by row from the top, each as red, green, blue, alpha.
			for (int iy = 0; iy < y; iy++) {
				for (int ix = 0; ix < x; ix++) {
					int color = bm1.getPixel(ix, iy);
					ray[i++] = (byte) Color.red(color);
					ray[i++] = (byte) Color.green(color);
					ray[i++] = (byte) Color.blue(color);
					ray[i++] = (byte) Color.alpha(color);
				}
			}

			return ray;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 프래임버퍼를 저장할때 사용하는 리스너.
	 */
	private static OnSaveFrameListener _saveFrameListener = null;

	/**
	 * The listener is called once, by the next saveFrameBuffer, and is then cleared, so it must be
	 * set again for each capture.
	 */
	public static void setSaveFrameListener(OnSaveFrameListener saveFrameBuffer) {
		_saveFrameListener = saveFrameBuffer;
	}

	public interface OnSaveFrameListener {
		public void onSaveFrame(Bitmap bm);
	}

	public static Bitmap getFrameBuffer(int w, int h, GL10 gl) {
        // glReadPixels fills this int array through the wrapping IntBuffer. The origin is the
        // bottom-left corner and the area is w by h pixels.
        int bitmap[] = new int[w * h];
        IntBuffer ib = IntBuffer.wrap(bitmap);
		ib.position(0);
		gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
        // Both the copied bitmap and the converted one use ARGB_4444, which keeps 4 bits per
        // channel.
        Bitmap bm1 = Bitmap.createBitmap(bitmap, w, h, Bitmap.Config.ARGB_4444);

		// Convert BGRA to RGBA
		Paint paint = new Paint();
        // The matrix takes red from the blue input and blue from the red input, leaving green and
        // alpha unchanged. Drawing through it swaps the two channels.
        ColorMatrix colorMatrix = new ColorMatrix(new float[]
        {
				0, 0, 1, 0, 0, 
				0, 1, 0, 0, 0,
				1, 0, 0, 0, 0,
				0, 0, 0, 1, 0 });
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(cf);
        Bitmap bm2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bm2);
		canvas.drawBitmap(bm1, 0, 0, paint);

		// Flip
        Matrix matrix = new Matrix();
		// GL returns the bottom row first, so a vertical flip puts the image upright.
		matrix.preScale(1f, -1f);
		bm2 = Bitmap.createBitmap(bm2, 0, 0, bm2.getWidth(), bm2.getHeight(),
				matrix, true);

		return bm2;
	}

	public static String _screenShotName = null;
	
	/**
	 * Only one capture can be pending. While a name is set, further requests return false. The old
	 * URI is cleared so that GetSaveFrameBufferURI gives null until the new capture is saved.
	 */
	public static boolean QuerySaveFrameBuffer(String ssName) {
		if (_screenShotName != null)
			return false;

		_screenShotName = ssName;
		_screenShotURI = null;
		return true;
	}
	
	public static String _screenShotURI = null;

	public static void saveFrameBuffer(GL10 gl) {
         // Takes GL from the EGL context current on the calling thread, so this method must run on
         // the thread that renders the GL view. The size comes from GaApp.mGLView.
         EGLContext ctx = ((EGL10)EGLContext.getEGL()).eglGetCurrentContext();
        GL10 tempgl = (GL10) ctx.getGL();

        Bitmap bm = getFrameBuffer(GaApp.mGLView.getWidth(), GaApp.mGLView.getHeight(), tempgl);

      	// The pending name becomes the gallery title. The returned URI string is kept for
      	// GetSaveFrameBufferURI.
      	_screenShotURI = MediaStore.Images.Media.insertImage(GaApp._myActivity.getContentResolver(), bm, _screenShotName, "screenshot from : "+GaApp._myActivity.getPackageName());
		// Clearing the name lets the next QuerySaveFrameBuffer succeed.
		_screenShotName = null;
		
		if (_saveFrameListener != null) {
			_saveFrameListener.onSaveFrame(bm);
			_saveFrameListener = null;
		}
	}
	
	public static String GetSaveFrameBufferURI() {
		return _screenShotURI;
	}
	
	public static void playVib(int msec) {
		// Does nothing while GaApp.vibration is false. stopVib does not check this flag.
		if (GaApp.vibration == false)
			return;
		
		if (GaApp.debug == true)
			Log.i(TAG, " =================== playVib : " + msec + " ===================");
		
        Vibrator v = (Vibrator) GaApp._myActivity.getSystemService(Context.VIBRATOR_SERVICE);
		// The int is widened to long milliseconds for vibrate.
		v.vibrate(msec);

	}

	public static void stopVib() {
        Vibrator v = (Vibrator) GaApp._myActivity.getSystemService(Context.VIBRATOR_SERVICE);
		v.cancel();
	}
	
	public static String moviePath = null;
	public static boolean canSkip;
	static public VideoView mVideoView = null;
	
	public static boolean playMovie(String path, boolean skip) {

		if (GaApp.debug == true)
			Log.i("CJLEE", "playMovie : " + path);
		
		// Both values are kept in static fields because the UI runnable and the touch listener
		// read them later. A second call before the runnable runs will play the later path.
		canSkip = skip;
		
		moviePath = path;
		// 동영상 재생
        GaApp._myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                // The movie is a raw resource of this package, addressed by name through an
                // android.resource URI.
                Uri mVideoUri = Uri.parse("android.resource://" + GaApp._myActivity.getPackageName() + "/raw/" + moviePath);
                // VideoView 선언

				mVideoView = new VideoView(GaApp._myActivity);
				mVideoView.setVideoURI(mVideoUri);
				mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Once the video is prepared, it is set to fill its parent and is
						// centered.
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER);
						mVideoView.setLayoutParams(params);
					}
				});
				// 건너뛰기가 허용되면 동영상 화면을 터치할 때 멈추도록 한다.
				mVideoView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (canSkip == true) {
							if (GaApp.debug == true)
								Log.i("CJLEE", "stopMovie : onTouch");
							
							stopMovie();
						}
						// Returning false leaves the touch event unconsumed, so the view still
						// processes it after stopMovie is posted.
						return false;
					}
				});
				// 동영상 재생 완료시 onCompletion()를 호출하도록 한다.
				mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (GaApp.debug == true)
							Log.i("CJLEE", "stopMovie : onCompletion");

						stopMovie();
					}
				});
				mVideoView.start();
				// The engine is paused through GaJNI.nativePause() before the video view replaces
				// the content. stopMovie resumes it.
				GaJNI.nativePause();
				GaApp._myActivity.setContentView(mVideoView);
			}
        });
		
        return true;
	}

	public static void stopMovie() {
		if (GaApp.debug == true)
			Log.i("CJLEE", "stopMovie");
		GaApp._myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new GL surface view and IME view are built and installed here. The engine is
				// not resumed until the new views are in the content.
				GaApp.mGLView = new GaGLSurfaceView(GaApp._myActivity.getApplicationContext()); 
				GaApp.mImeEditText = new GaIME (GaApp._myActivity);
		        GaApp._myActivity.setContentView(GaApp.mGLView); 
				GaApp._myActivity.addContentView(GaApp.mImeEditText, new LinearLayout.LayoutParams(1,1));
				GaJNI.nativeResume();
				// 동영상 종료
				if (mVideoView != null) {
					mVideoView.stopPlayback();
					mVideoView = null;
				}
			}
		});
	}

	public static void pauseMovie() {
		if (mVideoView == null)
			return;

		// Returns quietly when no movie is showing, as resumeMovie does.
		mVideoView.pause();
	}

	public static void resumeMovie() {
		if (mVideoView == null)
			return;

		// VideoView.resume() reopens a suspended video; start() goes on after pause().
		mVideoView.start();
	}

	public static boolean isStopMovie() {
		// Also true after playMovie returns but before its UI runnable has created the view.
		return mVideoView == null;
	}

	public static String strCacheKeyword = "caches/";

	public static boolean createDirectory(String szFolderPath) {
        String path = null;

		// Paths starting with "caches/" lose that prefix and go to a cache directory. "caches/img"
		// becomes the external cache dir plus "/img" when getFreeSpaceExternal reports free space,
		// and the internal cache dir plus "/img" otherwise. Any other path goes under the files
		// directory.
		if (szFolderPath.startsWith(strCacheKeyword)) {
			String folderName = szFolderPath.substring(strCacheKeyword.length());

            long avail = getFreeSpaceExternal();
			if (avail > 0)
				path = GaApp._myActivity.getExternalCacheDir() + File.separator + folderName;
			else
				path = GaApp._myActivity.getCacheDir() + File.separator + folderName;
		} else {
			path = GaApp._myActivity.getFilesDir() + File.separator + szFolderPath;
		}

        boolean isCreated = false;

		try {
			// mkdirs returns false when the directory already exists, so false does not always
			// mean the creation failed.
			isCreated = (new File(path)).mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isCreated;
	}

	static public long getFreeSpace() {
        long blockCount = 0;
        long blockSize = 0;

		// free space of the internal cache directory
		try {
            File cache_files = GaApp._myActivity.getCacheDir();
			if (cache_files != null) {
                StatFs sf = new StatFs(cache_files.getPath());
                blockCount = sf.getAvailableBlocks();
				blockSize = sf.getBlockSize();
			}

		} catch (Exception e) {
		}
		// Returns 0 when the cache directory is null or the lookup throws, because both factors
		// start at 0.
		return blockSize * blockCount;
	}

	static public long getFreeSpaceExternal() {
        long blockCount = 0;
        long blockSize = 0;
        File cache_files;

		// free space of the external cache directory
		try {
			cache_files = GaApp._myActivity.getExternalCacheDir();
			if (cache_files != null) {
                StatFs sf = new StatFs(cache_files.getPath());
                blockCount = sf.getAvailableBlocks();
				blockSize = sf.getBlockSize();
			}

		} catch (Exception e) {
		}
		return blockSize * blockCount;
	}

	/**
	 * Memory Check functions
	 */
	static public int getTotalMemory() {
        int nTotalMem = 0;
		try {
			RandomAccessFile rd = new RandomAccessFile("/proc/meminfo", "r");
			String nextLine = rd.readLine();
			
			String stringTotalMem = nextLine;
            StringBuffer buffer = new StringBuffer();
			
            // Joins every digit found on the first line of /proc/meminfo into one number. That
            // line is read as total memory in kB.
            for (int i = 0; i < stringTotalMem.length(); i++) {
				if (Character.isDigit(stringTotalMem.charAt(i))) {
					buffer.append(stringTotalMem.charAt(i));
				}
			}
			
			nTotalMem = Integer.parseInt(buffer.toString());
			
			//close stream
			rd.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}

		// kB to bytes: "MemTotal: 1024 kB" gives 1048576, capped at Integer.MAX_VALUE. A read
		// failure leaves 0.
		nTotalMem = (int) Math.min(nTotalMem * 1024L, Integer.MAX_VALUE);

		Log.i("MEM", "Total Ram   : " + nTotalMem + "\n");

		return nTotalMem;
	}
	
	static public int getFreeMemory() {
        ActivityManager activityManager = (ActivityManager) GaApp._myActivity.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		
		Log.i("MEM", "free mem  : " + memoryInfo.availMem + "\n");
		// availMem is a long number of bytes. Values above Integer.MAX_VALUE are capped, so about
		// 2 GiB or more reads as 2147483647.
		return (int) Math.min(memoryInfo.availMem, Integer.MAX_VALUE);
	}

	public static String ms_adid = ""; 
	
	public static String getADID() {
		return ms_adid;
	}
	
	public static void initADID() {
		 // An empty or null ID starts a new lookup. Any other value is kept.
		 if(ms_adid != null && !ms_adid.isEmpty()) return;
		 
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				AdvertisingIdClient.Info idInfo = null;
				try {
					idInfo = AdvertisingIdClient.getAdvertisingIdInfo(GaApp._myActivity);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				}
				
				String advertId = null;
				try{
					// Any failure above leaves idInfo null. The call here then throws, the catch
					// swallows it, and null is returned.
					advertId = idInfo.getId();
				}catch (NullPointerException e) {
					e.printStackTrace();
				}
				
				return advertId;
			}
			
			@Override
			protected void onPostExecute(String adid) {
				// Runs on the main thread after the lookup. A failed lookup stores null, which
				// lets a later initADID try again. getADID returns "" until the first result
				// arrives.
				ms_adid = adid;
			}
			
		}.execute();
		
	}
	
	
	/**
	 * Battery level in fixed point, where 65536 means full, as getBatteryMaxScale reports. The
	 * initial value reads as full until the first successful read.
	 */
	static private int mBatteryLevel = 65536;
	static private IntentFilter mBatteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

	static public int getBatteryLevel() {
        Intent batteryIntent;
        // Registering with a null receiver only returns the last sticky battery broadcast. Nothing
        // is left registered.
        batteryIntent = GaApp._myActivity.registerReceiver(null, mBatteryIntentFilter);

		if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// The level is scaled to 65536. Level 50 on a scale of 100 gives 32768. A null intent
			// leaves the previous value in place.
			mBatteryLevel = (int)(((float)level / scale) * 65536.0f);
		}
		return mBatteryLevel;
	}
	
	static public int getBatteryMaxScale() {
		return 65536;
	}

	
	static public boolean isAvailableIntentKakaoLink() {
		// Returns a fixed false, and openKakaoLink likewise returns false without using its
		// arguments.
		return false;
	}

	static public boolean openKakaoLink(String kakaoId, String apiKey, String appName, String appVer, String message, String button)  {
		
		return false;
	}
	
	static public String getIMEI() {
		return "";
	}
	
	static public String getPhoneNo() {
		// Returns the four-character string "null", not a null reference. getIMEI and getSimSerial
		// return "".
		return "null";
	}
	
	static public void releaseCheckBattery() {
	}
	
	static public String getSimSerial() {
		return "";
	}
	
	static public void copyToClipboard(final String str) {

		GaApp._myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
	        	// Runs on the UI thread. It sets the clipboard to a plain-text clip and then shows
	        	// a short toast with the copied text.
	        	android.content.ClipboardManager clip = (android.content.ClipboardManager) GaApp._myActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        		ClipData clip_data = ClipData.newPlainText("text", str);
        		clip.setPrimaryClip(clip_data);
        		
   		     	Toast.makeText(GaApp._myActivity,"Text Copied: "+ str, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	static public boolean sendMail(String emailAddress, String title, String contents)
	{
		try {
			
			//setup the intent
			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("plain/text");

			emailIntent.setData(Uri.parse(emailAddress));
			// The first attempt names one mail app's compose activity explicitly. If that app is
			// absent, startActivity throws ActivityNotFoundException and the catch below takes
			// over.
			emailIntent.setClassName("com.google.android.gm" , "com.google.android.gm.ComposeActivityGmail" );
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			emailIntent.putExtra(Intent.EXTRA_TEXT, contents);
			//start the email client
			GaApp._myActivity.startActivity(emailIntent);
			
			return true;
	     } catch (android.content.ActivityNotFoundException anfe) {

	      // The fallback sends a generic message/rfc822 intent through a chooser, so any installed
	      // mail client can take it.
	      try {
	    	  //use the normal intent
			  final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			  
			  emailIntent.setType("message/rfc822");
			  emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
			  emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			  emailIntent.putExtra(Intent.EXTRA_TEXT, contents);
			  GaApp._myActivity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			  
			  return true;
		      } catch (android.content.ActivityNotFoundException anfe2) {
			      // Reached only when both attempts fail. It shows a toast and returns false.
			      Toast.makeText(GaApp._myActivity,"There are no email clients installed.", Toast.LENGTH_SHORT).show();
		    	  	return false;
		      }
		  }
	}
}
