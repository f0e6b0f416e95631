/*
 * Bridges the native engine and Android. The native methods are implemented in the library that
 * GaApp_google_V3 loads, and the static Java methods are entry points for native code. Each entry
 * point passes straight to GaSoundManager, to the GaIME view held in GaApp.mImeEditText, or to
 * GaWebView, GaHTTP, GaUtil or GaApp state. The IME and permission calls read fields that
 * GaApp.onCreate sets, so they depend on it having run.
 */
package com.syranor.EngineV4s;

import android.util.Log;

import com.syranor.EngineV4s.utils.GaGLSurfaceView;
import com.syranor.EngineV4s.utils.GaHTTP;
import com.syranor.EngineV4s.utils.GaSoundManager;
import com.syranor.EngineV4s.utils.GaUtil;
import com.syranor.EngineV4s.utils.GaWebView;
import com.syranor.ch2_kr.R;

public class GaJNI {
    static public String TAG = "GaJNI";
    public static String ProductID = "";
    public static String TradeNo = "";
    public static boolean isSendBox;

    static public native void nativeInit(String strAID, String strAPPKEY, String strUserKey, String strIP, String strOMGID, String nstorePK, int port, int _marketType, int _dnsfix);
	static public native void nativeDone();
		
	static public native void nativePause();
	static public native void nativeResume();
	static public native void nativeOnBackPressed();
	static public native void nativeResize(int width, int height, int rotation);
	static public native int  nativeRender(boolean _force);
	
	static public native void nativeTouch(int _action, int _pointerId, float _x, float _y);

	/**
	 * GaApp.onSensorChanged calls these on the sensor delivery thread, with accelerometer values
	 * already scaled by 0.8.
	 */
	static public native void nativeUpdateAccelerometer(float _ax, float _ay, float _az);
	static public native void nativeUpdateOrientation(float _ox, float _oy, float _oz);
	
	static public native String nativegetDUID(String _key);
	static public native void nativeLog(byte[] _strLog);

	static public native String nativegetAppInfo(String _key);
	static public native String nativegetWord();

	//push
	static public native boolean nativePushCB(String strCode);

	// Kakao
	static public native void nativeKakaoCB(String strCode);
	static public native void nativeSetKakaoToken(String _langCode, String _countryCode);

	//webviewCommand
	static public native void nativeWebviewCommandCB(byte[] _strSequence);

	//background
	static public native int getBackgroundRunFrameRate();
	static public native int getBackgroundRunTimeout();
	static public native boolean isBackgroundRun();

	//SFX
	public static int bindSound(String _filename, int _start, int _length, boolean _bgm)
	{
		// Every sound call below goes to the one GaSoundManager instance, which GaApp also pauses,
		// resumes and cleans up along with the activity.
		return GaSoundManager.getInstance().bindSound(_filename, _start, _length, _bgm);
	}
	
	public static void playSound(int _key, float _volume, boolean _loop)
	{
		GaSoundManager.getInstance().play(_key, _volume, _loop);
	}

	public static void stopSound(int _key)
	{
		GaSoundManager.getInstance().stop(_key);
	}
	
	public static void pauseSound()
	{
		GaSoundManager.getInstance().pause();
	}
	
	public static void resumeSound()
	{
		GaSoundManager.getInstance().resume();
	}
	
	public static void setVolume(int _key, float _volume)
	{
		GaSoundManager.getInstance().setVolume(_key, _volume);
	}
	
	public static void releaseFx()
	{
		GaSoundManager.getInstance().releaseFx();
	}
	
	public static boolean hasVibrator()
	{
		// Reports the GaApp.vibration setting, not whether the device has a vibrator.
		return GaApp.vibration;
	}

	public static void playVib(int _vib_time)
	{
		GaUtil.playVib(_vib_time);
	}
	
	public static void stopVib()
	{
		GaUtil.stopVib();
	}
	
	// IME
	public static boolean IME_OPEN(int _imeMode, byte[] _text, int _bufferSize)
	{
		// Every IME call goes through GaApp.mImeEditText, which stays null until GaApp.onCreate
		// builds it.
		return GaApp.mImeEditText.IME_OPEN(_imeMode, _text, _bufferSize);
	}
	
	public static boolean IME_UPDATE()
	{
		return GaApp.mImeEditText.IME_UPDATE();
	}
	
	public static void IME_SETTEXT(String _str)
	{
		GaApp.mImeEditText.IME_SETTEXT(_str);
	}
	
	public static byte[] IME_GETTEXT(int _size)
	{
		return GaApp.mImeEditText.IME_GETTEXT(_size);	
	}
	
	public static int IME_GetCursor()
	{
		return GaApp.mImeEditText.IME_GetCursor();
	}
	
	public static void IME_SetCursor(int _index)
	{
		GaApp.mImeEditText.IME_SetCursor(_index);
	}

	public static void IME_CLOSE()
	{
		GaApp.mImeEditText.IME_CLOSE();
	}
	
	public static void SetSleepTime(int _time)
	{
		// Stored in a static field, so the value applies to the GaGLSurfaceView class as a whole
		// rather than to one view.
		GaGLSurfaceView.mSleepTime = _time;
	}
	
	public static boolean isBackground()
	{
		// True exactly while GaGLSurfaceView holds a background thread object.
		return (GaGLSurfaceView.mBackgroundThread != null);
	}

	// --------------------------------------------------------------------------------------------

	// ANb Sdk Addition
	
	public static boolean isLoginFailed()
	{
		return false;
	}
	
	public static void activityFinish(int code)
	{
		// Code -97 only posts the guard_process dialog to the UI thread and leaves the activity
		// open; every other code finishes the activity.
		if(code == -97)
		{
			GaApp._myActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					GaUtil.openDialog(GaApp._myActivity.getString(R.string.guard_process_alarm_title), GaApp._myActivity.getString(R.string.guard_process__detect_memory_hack), true);
				}
			});
			return;
		}
		
		GaApp._myActivity.finish();
	}
	
	// ------------------------------------------
	
	public static int getMarketType()
	{
		// The host activity sets this before GaApp.onCreate; GaApp_google_V3 sets
		// IUTIL_PG_TYPE__PLAYSTORE_V3.
		return GaApp.mMarketType;
	}

	public static void openWebPage(String _url)
	{
		GaWebView.openWebPage(_url);
	}

	public static void openWebViewPopupWithPostParam(String _origin, String _tokid, int _width, int _height, boolean _exit)
	{
		GaWebView.openWebViewPopupWithPostParam(_origin, _tokid, _width, _height, _exit);
	}

	public static void closeWebViewPopup()
	{
		GaWebView.closeWebViewPopup();
	}
	
	public static boolean IsActiveWebViewPopup()
	{
		return GaWebView.IsActiveWebViewPopup();
	}
	
	public static boolean IsShowWebViewPopup()
	{
		return GaWebView.IsShowWebViewPopup();
	}	
	
	public static boolean ShowWebView()
	{
		return GaWebView.ShowWebView();
	}

	// GCM
	public static void startGCM(String strSenderID, String strUserID, String strMsg, String defReason)
	{
		Log.d(TAG, "startGCM - called");
	}

	public static void enableGCM(boolean flag)
	{
		Log.d(TAG, "enableGCM - called");
	}

	// HTTP
	public static int openHTTP(String strUrl, int nTimeout)
	{
		// The request type is NORMAL here and WCF in openHTTP_Wcf; otherwise the two are the same. The
		// returned index is the handle the other HTTP calls take.
		return GaHTTP.openHTTP(strUrl, nTimeout, GaHTTP.HTTP_TYPE__NORMAL);
	}

	public static int openHTTP_Wcf(String strUrl, int nTimeout)
	{
		return GaHTTP.openHTTP(strUrl, nTimeout, GaHTTP.HTTP_TYPE__WCF);
	}

	public static void addHeaderHTTP(int nHandleIndex, String strKey, byte[] pData)
	{
		// Header and post data go through as raw bytes under a string key, unchanged, to the
		// request GaHTTP keeps for that index.
		GaHTTP.addHeaderHTTP(nHandleIndex, strKey, pData);
	}

	public static void addPostDataHTTP(int nHandleIndex, String strKey, byte[] pData)
	{
		GaHTTP.addPostDataHTTP(nHandleIndex, strKey, pData);
	}

	public static void requestHTTP(int nHandleIndex)
	{
		GaHTTP.requestHTTP(nHandleIndex);
	}

	public static void requestSyncHTTP(int nHandleIndex)
	{
		GaHTTP.requestSyncHTTP(nHandleIndex);
	}

	public static int updateHTTP(int nHandleIndex)
	{
		return GaHTTP.updateHTTP(nHandleIndex);
	}

	public static byte[] getHTTP(int nHandleIndex)
	{
		return GaHTTP.getHTTP(nHandleIndex);
	}

	public static int closeHTTP(int nHandleIndex)
	{
		return GaHTTP.closeHTTP(nHandleIndex);
	}

	public static int downloadHTTP(String strUrl, String strSavePath, String strMd5, int nTimeout)
	{
		// This log runs whatever the GaApp.debug setting, unlike the lifecycle logs.
		Log.i("downloadHTTP", "downloadHTTP : " + strUrl + " savePath : " + strSavePath);
		return GaHTTP.downloadHTTP(strUrl, strSavePath, strMd5, nTimeout);
	}

	public static void openClosePopup(int processId)
	{
		// -97 opens the same guard_process dialog as activityFinish; any other id shows the close
		// popup.
		if(processId == -97)
		{
			GaUtil.openDialog(GaApp._myActivity.getString(R.string.guard_process_alarm_title), GaApp._myActivity.getString(R.string.guard_process__detect_memory_hack), true);
			return;
		}

		
		GaUtil.openClosePopup();
	}

	public static boolean createDirectory(String _dir)
	{
		return GaUtil.createDirectory(_dir);
	} 

	public static int getTotalMemory()
	{
		return GaUtil.getTotalMemory();
	}

	public static int getFreeMemory()
	{
		return GaUtil.getFreeMemory();
	}
    
	// FaceBook
	public static String getFacebookUserId()
	{
		return "";
	}
	public static String getFacebookUserName()
	{
		return "";
	}
	public static String getFacebookAccessToken()
	{
		return "";
	}

	public static String GetCrossHockUserKey()
	{
		// Both return GaApp fields, which start as empty strings.
		return GaApp.USER_KEY;
	}
	public static String GetCrossHockAppKey()
	{
		return GaApp.APP_KEY;
	}

	public static void checkPermission()
	{
		// Goes through GaApp._myApp, which GaApp.onCreate sets; the permission request itself is
		// posted to the UI thread there.
		GaApp._myApp.checkPermission();
	}

	public static void copyToClipboard(String _str)
	{
		GaUtil.copyToClipboard(_str);
	}
	
	public static boolean sendMail(String _address, String _title, String _content)
	{
		return GaUtil.sendMail(_address, _title, _content); 
	}
	
	//FaceBook : only Default
	public static boolean initFacebook()
	{
		return false;
	}
	public static void logoutFacebook()
	{
	}

	public static void getKakaoFriends()
	{
	}
	public static void getKakaoLocaluser()
	{
	}
	public static void loginKakao()
	{
	}
	public static void logoutKakao()
	{
	}
	public static boolean isFacebookOpened()
	{
		return false;
	}
	public static void loginFacebook()
	{
	}
	public static void sendKakaoMessage(boolean _en, String _id, String _message)
	{
	}

	public static String getFacebookFriendPage(int _page)
	{
		return "";
	}
	public static int getFacebookFriendCount()
	{
		return 0;
	}
	public static String getFacebookFriendId(int _index)
	{
		return "";
	}
	public static String getFacebookFriendName(int _index)
	{
		return "";
	}
	public static int getFacebookFriendPageCnt()
	{
		return 0;
	}

	public static void postKakaoStoryWithCapture(String _str){
	}
	public static void requestFriend(String _str, String _id)
	{
	}
	public static void feedMeWithCapture(String _str)
	{
	}

	public static void unregisterKakao()
	{
	}
	public static boolean hasKakaoToken()
	{
		return false;
	}
	public static void writeFriendFeed(String _str)
	{
	}

	public static void sendPaymentInfo(String product_type, String prodID , String spendCredits)
	{

	}

	public static void AdbrixNewUser(String _str)
	{
	
	}
	
	public static void AdbrixPGEvent(String _str)
	{
	
	}
		
	public static void AdbrixActivity(String _str)
	{
	
	}

	public static void FiveRocksEvent(String ntType, int ntValue)
	{
	}
	public static void FiveRocksLevelEvent(String ntType, int ntLevel, int ntValue)
	{
	}
	public static void FiveRocksPGEvent(int ntPGValue, int nTBProductCount)
	{
	}
	public static void FiveRocksBuyCrystal(int ntCrystal)
	{
	}
	public static void FiveRocksReviveEvent(int ntLeftRevivePoint, int ntNeedRevivePoint, boolean nbSelect)
	{
	}

}
