/*
 * Serves as the Java side of a native SDK. One instance is created with the host Activity. initSDK
 * sets up Firebase and billing, initGoogle sets up Google, and Activity lifecycle, permission and
 * activity-result events are then forwarded to whichever of these exist. Results tagged with a
 * function ID are queued by callSDKResult and taken one at a time by getSDKCallbackData, both
 * under a lock on the same list. Error reports are JSON strings that getErrorInfo builds from the
 * ERROR_ codes and from name and message maps filled in the constructor. Helpers sign JSON bodies
 * with an HMAC, convert hex, and POST to a server. createInstance must run before any static
 * getter or getErrorInfo.
 */
package com.syranor;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.syranor.billing.AnBBilling;
import com.syranor.firebase.AnBFirebase;
import com.syranor.google.AnBGoogle;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Scanner;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class AnBSDK {
    /**
     * Set by the constructor and passed as the Activity to every service object and to the debug
     * toast.
     */
    public static Activity MainActivity;
    private static GLSurfaceView sGLSurfaceView;

	/**
	 * Compared with the processID given to callSDKResult, and results carrying any other value are
	 * logged and dropped. Changing it therefore discards results still tagged with the previous
	 * value.
	 */
	public static int ProcessId;
	/**
	 * FIFO of (funcID, (ret, info)) entries. Every access synchronizes on the list itself, so
	 * callSDKResult and getSDKCallbackData can run on different threads.
	 */
	private static LinkedList<Pair<Integer, Pair<String, String>>> mResultList = new LinkedList<Pair<Integer, Pair<String, String>>>();
	
	//JNI_API
	private static native int nativeInitJNI(Activity act);
	/**
	 * Called by initSDK only after Firebase and billing exist, so a negative return can undo both.
	 */
	private static native int nativeInitSDK();
	private static native int nativeSDKResult(int funcID, String ret, String info);
	/**
	 * Used only for the success log line and the debug toast in initSDK.
	 */
	private static native String nativeGetSDKVersionString();
	private static native int nativeGetSDKVersion();
	
	/**
	 * Replaced on every createInstance call. getInstance returns it even while it is null.
	 */
	private static AnBSDK sMyInstance = null;
	private static final String LOG_TAG = "AnBSDK";

	/**
	 * Set by initSDK and gates the debug logging in this class.
	 */
	public static boolean IsDebug = false;
	public static boolean IsReceivePushOnForeground = false;
	private AnBFirebase mFirebase;
	private AnBBilling mBilling;
	private AnBGoogle mGoogle;
	/**
	 * When this is non-null and non-empty, httpRequest signs each body with it and
	 * PlatformServerEncryptAlgorithm. When it is null or empty, requests go out without the HMAC
	 * header.
	 */
	public static String PlatformServerEncryptSecretKey;
    public static String PlatformServerEncryptAlgorithm;

	/**
	 * Request codes for permission and activity results. onActivityResult hands every code to both
	 * billing and Google, so each value has to stay distinct.
	 */
	public  static final int RC_GOOGLE_PERMISSIONS = 99;
	public  static final int RC_FIREBASE_MESSAGING = 999;
	public  static final int RC_GOOGLE_SIGN_IN = 9001;
	public  static final int RC_GOOGLE_ACHIEVEMENTS = 9002;
	public  static final int RC_GOOGLE_LEADERBOARDS = 9003;
	public  static final int RC_GOOGLE_QUESTS = 9004;
	public  static final int RC_GOOGLE_SIGNIN_RESOLVE_ERROR = 9005;
	public  static final int RC_GOOGLE_GOOGLEAPIERRORDIALOG = 9006;
	public  static final int RC_GOOGLE_PURCHASE_REQUEST = 9007;
	public  static final int RC_GOOGLE_SUBSCRIPTION_REQUEST = 9008;

	/**
	 * Calling this again builds a new instance with no services set and reruns nativeInitJNI and
	 * the map setup.
	 */
	public static void createInstance(Activity act){
		sMyInstance = new AnBSDK(act);
	}
	public static AnBSDK getInstance(){
		// Only logs when the instance is null and still returns null. The static getters below
		// dereference the result directly, so they need createInstance to have run.
		if (sMyInstance == null) {
			Log.e(LOG_TAG, "AnBSDK.createInstance() must be called first.");
		}

		return sMyInstance;
	}

	private AnBSDK(Activity act){
		MainActivity = act;
        // MainActivity is assigned first, so it is already set when nativeInitJNI runs.
        nativeInitJNI(act);
		// Built here, so that errors reported before initSDK and while Firebase and billing start
		// have their messages.
		initErrorCodeStringMessageMap();
	}

	/**
	 * Returns false when nativeInitSDK reports a negative code, and in that case Firebase and
	 * billing are cleared. platformEncryptKey reaches billing only if billing was not already
	 * started by an earlier initBilling call; otherwise the earlier key stays.
	 */
	public boolean initSDK(String platformServerURL, String platformEncryptKey, boolean debug){
		IsDebug = debug;
        if(IsDebug){
            Log.d(LOG_TAG, "AnBSDK, Enabled debug mode");
        }

		// A new Firebase object is made on each call, so a second initSDK replaces the first one.
		mFirebase = new AnBFirebase(MainActivity);
		mFirebase.init(platformServerURL);

		if(mBilling == null){
			initBilling(platformEncryptKey, debug);
		}

		int result = nativeInitSDK();
		// On native failure, both services are dropped, billing's service connection released, so
		// that lifecycle forwarding and the getters see them as not initialized.
		if(result < 0){
			Log.e(LOG_TAG, "AnBSDK initialization failed.(code:" + String.valueOf(result) + ")");
			mFirebase = null;
			mBilling.onDestroy();
			mBilling = null;

			return false;
		}

        // The version string is read only on success, after native init has returned a
        // non-negative code.
        String strSDKVersionString = nativeGetSDKVersionString();
		String versionStr = "AnBSDK initialization was successful." + "(Ver:" + strSDKVersionString + ")";
		Log.d(LOG_TAG, versionStr);

		if(debug){
			Toast.makeText(MainActivity, versionStr, Toast.LENGTH_SHORT).show();
		}

		return true;
	}

	/**
	 * Does nothing once billing exists, so the key and debug flag of the first call are kept.
	 * initSDK goes through the same check.
	 */
	public void initBilling(String base64EncryptedPublicKey, boolean debug){
		if(mBilling == null){
			mBilling = new AnBBilling(MainActivity);
			mBilling.init(base64EncryptedPublicKey, debug);
		}
	}

	/**
	 * Each call builds a fresh AnBGoogle and replaces any earlier one. When its init returns
	 * false, the field is cleared, so lifecycle forwarding and getGoogle treat Google as absent.
	 */
	public boolean initGoogle(String serverClientId){
		mGoogle = new AnBGoogle(MainActivity);
		if(mGoogle.init(serverClientId)){
			return true;
		}
		else{
			mGoogle = null;

			return false;
		}
	}

	public void onPause(){

	}

	/**
	 * Firebase and Google get start and stop calls. Only Google gets resume, only billing gets
	 * destroy, and onPause forwards nothing.
	 */
	public void onStart(){
		if(mFirebase != null) {
			mFirebase.onStart();
		}

		if(mGoogle != null) {
			mGoogle.onStart();
		}
	}

	public void onStop(){
		if(mFirebase != null) {
			mFirebase.onStop();
		}

		if(mGoogle != null) {
			mGoogle.onStop();
		}
	}

	public void onResume(){
		if(mGoogle != null) {
			mGoogle.onResume();
		}
	}

	public void onDestroy(){
		if(mBilling != null){
			mBilling.onDestroy();
		}
	}

	public void protectSessionTracking(){
	
	}
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		if(mGoogle != null) {
			mGoogle.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Every result reaches billing first and then Google, whatever its requestCode.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(AnBSDK.IsDebug) {
			Log.d(LOG_TAG, "onActivityResult - request:" + String.valueOf(requestCode) + ", result:" + String.valueOf(resultCode));
		}

		if(mBilling != null) {
			mBilling.onActivityResult(requestCode, resultCode, data);
		}

        if(mGoogle != null) {
            mGoogle.onActivityResult(requestCode, resultCode, data);
        }
	}

	public void setReceivePushOnForeground(boolean on){
		IsReceivePushOnForeground = on;
	}

	/**
	 * Null before initSDK and after an initSDK whose native init failed.
	 */
	public static AnBFirebase getFirebase(){
		return AnBSDK.getInstance().mFirebase;
	}

	public static AnBBilling getBilling(){
		return AnBSDK.getInstance().mBilling;
	}
	/**
	 * Null when billing was never started or was cleared by a failed initSDK.
	 */
	public static IInAppBillingService getBillingService(){
		if(AnBSDK.getInstance().mBilling != null) {
			return AnBSDK.getInstance().mBilling.getBillingService();
		}

		return null;
	}

	public static AnBGoogle getGoogle(){
		return AnBSDK.getInstance().mGoogle;
	}
	/**
	 * Null when initGoogle never ran or its init returned false.
	 */
	public static GoogleApiClient getGoogleApiClient(){
		if(AnBSDK.getGoogle() != null) {
			return AnBSDK.getGoogle().getGoogleApiClient();
		}

		return null;
	}

	//Firebase callbacks
	private static AnBSDKCallback sTokenRefreshCallback = null;
	/**
	 * Only one token callback is kept, so a later call replaces the earlier one. The callback is
	 * answered at once with the current token, or with FCMTOKENNOTREADY when the token is null or
	 * empty, and it stays registered for onFCMTokenRefresh. When Firebase is absent, the callback
	 * gets NOTINITIALIZED and is not stored.
	 */
	public static void setFCMTokenRefreshCallback(AnBSDKCallback callback){
		if(AnBSDK.getInstance().mFirebase == null){
			callback.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
			return;
		}

		sTokenRefreshCallback = callback;

		String token = getInstance().mFirebase.getPushToken();
		if((token != null) && (token.isEmpty() == false)) {
			callback.onSuccess(token);
		}
		else{
			callback.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_FCMTOKENNOTREADY, "FCM token is not ready."));
		}
	}
	/**
	 * Does nothing until a callback is registered, and tokens arriving before that are not kept
	 * here.
	 */
	public static void onFCMTokenRefresh(String token){
		if(sTokenRefreshCallback != null){
			sTokenRefreshCallback.onSuccess(token);
		}
	}

	private static AnBSDKCallback sSendPushMessageCallback = null;
	/**
	 * Stores the single callback for send results. As with the token callback, it is not stored
	 * when Firebase is absent.
	 */
	public static void setSendPushMessageCallback(AnBSDKCallback callback){
		if(AnBSDK.getInstance().mFirebase == null){
			callback.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
			return;
		}

		sSendPushMessageCallback = callback;
	}
	public static void onMessageSent(String messageID){
		if(sSendPushMessageCallback != null){
			sSendPushMessageCallback.onSuccess(messageID);
		}
	}
	/**
	 * The messageID becomes the subcode and the exception text is appended after the mapped
	 * message, giving
	 * {"code":"-1001","subcode":"<id>","msg":"<message>(code:PLATFORM_SENDPUSHMESSAGE,subcode:<id>)
	 * / <exception>"}.
	 */
	public static void onSendError(String messageID, Exception e){
		if(sSendPushMessageCallback != null){
			sSendPushMessageCallback.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_SENDPUSHMESSAGE, messageID, e.toString()));
		}
	}

	/**
	 * The algorithm parameter is the JCA algorithm name, used both for the key spec and for Mac. The
	 * secret is encoded with the platform default charset, but the data with UTF-8. The result is
	 * lowercase hex, two characters per byte: HmacSHA256 gives 32 bytes, so 64 characters.
	 */
	public static String getHmacEncrypt(String secretKey, String algorithm, String data) throws Exception {
		byte[] keyBytes = secretKey.getBytes();

		SecretKeySpec signingKey = new SecretKeySpec(keyBytes, algorithm);
		Mac mac = Mac.getInstance(algorithm);

		mac.init(signingKey);

		byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));
		return byteArrayToHex(rawHmac);
	}

	/**
	 * Masking with 0xFF turns the signed byte into 0..255 before it is split into two nibbles. For
	 * (byte)0xAF, -81 becomes 175, giving high 10 and low 15, so "af". Without the mask, a
	 * negative byte would produce a negative index into HEXES.
	 */
	public static String byteArrayToHex(byte[] ba) {
		StringBuffer hex = new StringBuffer(ba.length * 2);
		for (int i=0; i < ba.length; i++) {
			final String HEXES = "0123456789abcdef";
			int high = (ba[i]&0xFF)/16;
			int low = (ba[i]&0xFF)%16;
			hex.append(HEXES.charAt(high));
			hex.append(HEXES.charAt(low));
		}
		return hex.toString();
	}

	/**
	 * Reads two characters per byte, high nibble first, so "0aff" gives {0x0A, (byte)0xFF}. The
	 * length must be even, because charAt(i + 1) is read for every i. Every character must be a
	 * hex digit, because Character.digit returns -1 for anything else.
	 */
	public static byte[] hexToByteArray(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < hex.length(); i += 2) {
			bytes[i / 2] = (byte)((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
		}
		return bytes;
	}

	/**
	 * POSTs jsonStr as UTF-8 JSON and returns the whole response body as one string. Connecting
	 * times out after 10 s and each read after 15 s.
	 */
	public static String httpRequest(String urlString, String jsonStr) throws IOException {
		URL url = new URL(urlString);

		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

		urlConnection.setDoOutput(true);
		urlConnection.setDoInput(true);

		urlConnection.setConnectTimeout( 10000 );
		urlConnection.setReadTimeout( 15000 );
		urlConnection.setRequestProperty("Cache-Control", "no-cache");
		urlConnection.setRequestProperty("Content-Type", "application/json");
        // The signature is taken over the UTF-8 bytes of the same jsonStr written below, so it
        // matches the body. If signing throws, the request still goes out, only without the HMAC
        // header.
        if((AnBSDK.PlatformServerEncryptSecretKey != null) && (AnBSDK.PlatformServerEncryptSecretKey.isEmpty() == false)){
            try {
                String hmacSign = AnBSDK.getHmacEncrypt(AnBSDK.PlatformServerEncryptSecretKey, AnBSDK.PlatformServerEncryptAlgorithm, jsonStr);
                urlConnection.setRequestProperty("HMAC", hmacSign);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        // The method and headers are set before connect, because HttpURLConnection rejects changes
        // to them once connected.
        urlConnection.setRequestMethod("POST");
		urlConnection.connect();

		OutputStream os = urlConnection.getOutputStream();
		os.write(jsonStr.getBytes("UTF-8"));
		os.close();

		// HttpURLConnection throws IOException here for status 400 and above, so only successful
		// responses come back as strings.
		InputStream stream = urlConnection.getInputStream();
		// The \A delimiter matches only at the start of input, so next() returns the entire stream
		// as one token. An empty body makes next() throw NoSuchElementException.
		String response = new Scanner(stream,"UTF-8").useDelimiter("\\A").next();
		stream.close();

        return response;
	}

    /**
     * Returns "" when info is not valid JSON or lacks the key, because both cases throw
     * JSONException.
     */
    public static String getItemFromInfo(String info, String key){
        try {
            JSONObject json = new JSONObject(info);

            return json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }


    //Common Error Codes
    public static final String ERROR_UNKNOWN                	= "-999";
    /**
     * Codes are negative numbers kept as strings, one block per service: -99x common, -10xx
     * Firebase, -12xx Google, -13xx Facebook, -14xx Naver, -15xx billing, -16xx Tapjoy, -18xx
     * Unity Ads.
     */
    public static final String ERROR_IOEXCEPTION				= "-998";
    public static final String ERROR_JSONEXCEPTION            	= "-997";
    public static final String ERROR_USERRECOVERABLEAUTHEXCEPTION 	= "-996";
    public static final String ERROR_GOOGLEAUTHEXCEPTION    	= "-995";

	//Firebase Error codes
	public static final String ERROR_FIREBASE_NOTINITIALIZED   			= "-1000";
	public static final String ERROR_FIREBASE_SENDPUSHMESSAGE          	= "-1001";
	public static final String ERROR_FIREBASE_LOGIN             		= "-1002";
	public static final String ERROR_FIREBASE_FCMTOKENNOTREADY			= "-1003";
	public static final String ERROR_FIREBASE_GOOGLENOTLINKED			= "-1004";
	public static final String ERROR_FIREBASE_FACEBOOKNOTLINKED			= "-1005";

	//Google Error Codes
	public static final String ERROR_GOOGLE_NOTINITIALIZED   		= "-1200";
	public static final String ERROR_GOOGLE_LOGIN          			= "-1201";
	public static final String ERROR_GOOGLE_NOTSIGNEDIN             = "-1202";
	public static final String ERROR_GOOGLE_ACHIEVEMENTS       		= "-1203";
	public static final String ERROR_GOOGLE_LEADERBOARDS           	= "-1204";
	public static final String ERROR_GOOGLE_QUESTS              	= "-1205";
	public static final String ERROR_GOOGLE_NOTSETLOGINCALLBACK     = "-1206";
	public static final String ERROR_GOOGLE_NOTSETPLAYSERVICESCALLBACK = "-1207";
	public static final String ERROR_GOOGLE_NOTSETQUESTSCALLBACK    = "-1208";
	public static final String ERROR_GOOGLE_NOTAVAILABLEPLAYSERVICES = "-1209";
	public static final String ERROR_GOOGLE_LOGOUT              	= "-1210";
	public static final String ERROR_GOOGLE_PERMISSIONDENIED       	= "-1211";
	public static final String ERROR_GOOGLE_GETIDTOKEN    			= "-1212";
	public static final String ERROR_GOOGLE_NOTAVAILABLEPLAYGAMES 	= "-1213";
	public static final String ERROR_GOOGLE_LOGIN_ERROR 			= "-1214";

	//Facebook Error Codes
	public static final String ERROR_FACEBOOK_NOTINITIALIZED   				= "-1300";
	public static final String ERROR_FACEBOOK_FACEBOOKEXCEPTION				= "-1301";
	public static final String ERROR_FACEBOOK_AUTHORIZATIONEXCEPTION        	= "-1302";
	public static final String ERROR_FACEBOOK_DIALOGEXCEPTION					= "-1303";
	public static final String ERROR_FACEBOOK_GRAPHRESPONSEEXCEPTION          	= "-1304";
	public static final String ERROR_FACEBOOK_OPERATIONCANCELEDEXCEPTION       	= "-1305";
	public static final String ERROR_FACEBOOK_SDKNOTINITIALIZEDEXCEPTION      	= "-1306";
	public static final String ERROR_FACEBOOK_SERVICEEXCEPTION              	= "-1307";
	public static final String ERROR_FACEBOOK_GRAPHAPI         				= "-1308";
	public static final String ERROR_FACEBOOK_REQUEST              		= "-1309";
	public static final String ERROR_FACEBOOK_SHARE              				= "-1310";

	//Naver Error Codes
	public static final String ERROR_NAVER_NOTINITIALIZED   = "-1400";
	public static final String ERROR_NAVER_CAFENOTINITIALIZED = "-1401";
	public static final String ERROR_NAVER_LOGIN              = "-1402";
	public static final String ERROR_NAVER_ONPOSTEDARTICLE      = "-1403";

	//Billing Error codes
	public static final String ERROR_BILLING_NOTINITIALIZED   	= "-1500";
	public static final String ERROR_BILLING_SETUP          	= "-1501";
	public static final String ERROR_BILLING_QUARYINVECTORY    	= "-1502";
	public static final String ERROR_BILLING_CHECKRECEIPT    	= "-1503";
	public static final String ERROR_BILLING_PURCHASEFINISH	   	= "-1504";
	public static final String ERROR_BILLING_PURCHASE	 	   	= "-1505";

    //Tapjoy Error codes
    public static final String ERROR_TAPJOY_NOTINITIALIZED   	= "-1600";
    public static final String ERROR_TAPJOY_NOTSETPLACEMENT		= "-1601";
    public static final String ERROR_TAPJOY_GETCURRENCY    		= "-1602";
    public static final String ERROR_TAPJOY_SPENDCURRENCY    	= "-1603";
    public static final String ERROR_TAPJOY_AWARDCURRENCY	   	= "-1604";
    public static final String ERROR_TAPJOY_ONEARNEDCURRENCY  	= "-1605";
    public static final String ERROR_TAPJOY_SETPLACEMENT	 	= "-1606";
    public static final String ERROR_TAPJOY_SHOWPLACEMENT	 	= "-1607";

    //UnityAdsError Codes
    public static final String ERROR_UNITYADS_NOTINITIALIZED        = "-1800";

	/**
	 * Uses "0" as the subcode. For example, getErrorInfo("-1000", "Firebase is not initialized.")
	 * returns
	 * {"code":"-1000","subcode":"0","msg":"<message>(code:PLATFORM_NOTINITIALIZED,subcode:0) /
	 * Firebase is not initialized."}.
	 */
	public static String getErrorInfo(String errorCode, String errorString){
		return getErrorInfo(errorCode, "0", errorString);
	}
	/**
	 * A null str leaves only the mapped message. A code with no map entry prints null for both the
	 * message and the code name. Returns "" if building the JSON throws.
	 */
	public static String getErrorInfo(String errorCode, String errorSubCode, String str){
		try {
			JSONObject retObj = new JSONObject();
			retObj.put("code", errorCode);
			retObj.put("subcode", errorSubCode);
			retObj.put("msg", str != null? getInstance().getErrorMessage(errorCode, errorSubCode) + " / " + str : getInstance().getErrorMessage(errorCode, errorSubCode));

			return retObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * Reads the maps built in initErrorCodeStringMessageMap, so getErrorInfo needs createInstance to
	 * have run.
	 */
	private String getErrorMessage(String errorCode, String errorSubCode){
		return mErrorCodeMsgMap.get(errorCode) + "(code:" + mErrorCodeStrMap.get(errorCode) + ",subcode:" + errorSubCode + ")";
	}

	private HashMap<String, String> mErrorCodeStrMap;
	private HashMap<String, String> mErrorCodeMsgMap;
	/**
	 * Both maps are written together under the same key, so each registered code has both a name
	 * and a message.
	 */
	private void makeErrorStrMsgMap(String errorCode, String codeStr, String strMsg){
		mErrorCodeStrMap.put(errorCode, codeStr);
		mErrorCodeMsgMap.put(errorCode, strMsg);
	}
	/**
	 * Every ERROR_ constant passed to getErrorInfo needs an entry here. The maps are built once, by
	 * the constructor.
	 */
	private void initErrorCodeStringMessageMap(){
		mErrorCodeStrMap = new HashMap<String, String>();
		mErrorCodeMsgMap = new HashMap<>();

		makeErrorStrMsgMap(AnBSDK.ERROR_UNKNOWN,
				"UNKNOWN",
				"오류가 발생하였습니다.");


		makeErrorStrMsgMap(AnBSDK.ERROR_IOEXCEPTION,
				"IOEXCEPTION",
				"오류가 발생하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_JSONEXCEPTION,
				"JSONEXCEPTION",
				"오류가 발생하였습니다.");
		makeErrorStrMsgMap(AnBSDK.ERROR_USERRECOVERABLEAUTHEXCEPTION,
				"USERRECOVERABLEAUTHEXCEPTION",
				"오류가 발생하였습니다.");
		makeErrorStrMsgMap(AnBSDK.ERROR_GOOGLEAUTHEXCEPTION,
				"GOOGLEAUTHEXCEPTION",
				"구글 인증에 오류가 발생하였습니다.");



		// Firebase codes are registered under PLATFORM_ names, so their messages show PLATFORM_
		// rather than FIREBASE_ in the code part.
		makeErrorStrMsgMap(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED,
				"PLATFORM_NOTINITIALIZED",
			"플랫폼이 초기화되지 않았습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_FIREBASE_SENDPUSHMESSAGE,
				"PLATFORM_SENDPUSHMESSAGE",
			"오류가 발생하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_FIREBASE_LOGIN,
				"PLATFORM_LOGIN",
				"플랫폼 로그인에 실패하였습니다.");
		makeErrorStrMsgMap(AnBSDK.ERROR_FIREBASE_FCMTOKENNOTREADY,
				"PLATFORM_FCMTOKENNOTREADY",
				"오류가 발생하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_FIREBASE_GOOGLENOTLINKED,
				"PLATFORM_GOOGLENOTLINKED",
				"오류가 발생하였습니다.");
		makeErrorStrMsgMap(AnBSDK.ERROR_FIREBASE_FACEBOOKNOTLINKED,
				"PLATFORM_FACEBOOKNOTLINKED",
				"오류가 발생하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_GOOGLE_NOTINITIALIZED,
			"GOOGLE_NOTINITIALIZED",
			"구글플레이가 초기화되지 않았습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_GOOGLE_LOGIN,
			"GOOGLE_LOGIN",
			"로그인에 실패하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_GOOGLE_NOTSIGNEDIN,
			"GOOGLE_NOTSIGNEDIN",
			"로그인에 실패하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_GOOGLE_ACHIEVEMENTS,
			"GOOGLE_ACHIEVEMENTS",
			"오류가 발생하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_GOOGLE_LEADERBOARDS,
			"GOOGLE_LEADERBOARDS",
			"오류가 발생하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_GOOGLE_QUESTS,
			"GOOGLE_QUESTS",
			"오류가 발생하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_GOOGLE_NOTSETLOGINCALLBACK,
			"GOOGLE_NOTSETLOGINCALLBACK",
			"오류가 발생하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_GOOGLE_NOTSETPLAYSERVICESCALLBACK,
			"GOOGLE_NOTSETPLAYSERVICESCALLBACK",
			"오류가 발생하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_GOOGLE_NOTSETQUESTSCALLBACK,
			"GOOGLE_NOTSETQUESTSCALLBACK",
			"오류가 발생하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_GOOGLE_NOTAVAILABLEPLAYSERVICES,
				"GOOGLE_NOTAVAILABLEPLAYSERVICES",
				"로그인에 실패하였습니다. 구글 로그인을 하시려면 최신 버전의 Google Play 서비스를 먼저 설치하셔야 합니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_GOOGLE_LOGOUT,
			"GOOGLE_LOGOUT",
			"로그아웃에 실패하였습니다.");

        makeErrorStrMsgMap(AnBSDK.ERROR_GOOGLE_PERMISSIONDENIED,
            "GOOGLE_PERMISSIONDENIED",
            "오류가 발생하였습니다.");

        makeErrorStrMsgMap(AnBSDK.ERROR_GOOGLE_GETIDTOKEN,
                "GOOGLE_GETIDTOKEN",
                "오류가 발생하였습니다.");

        makeErrorStrMsgMap(AnBSDK.ERROR_GOOGLE_NOTAVAILABLEPLAYGAMES,
                "GOOGLE_NOTAVAILABLEPLAYGAMES",
                "로그인에 실패하였습니다. 구글 로그인을 하시려면 최신 버전의 Google Play 게임을 먼저 설치하셔야 합니다.");

        makeErrorStrMsgMap(AnBSDK.ERROR_GOOGLE_LOGIN_ERROR,
                "GOOGLE_LOGIN_ERROR",
                "구글 로그인 중 오류가 발생하였습니다.");


		makeErrorStrMsgMap(AnBSDK.ERROR_FACEBOOK_NOTINITIALIZED,
				"FACEBOOK_NOTINITIALIZED",
				"페이스북이 초기화되지 않았습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_FACEBOOK_FACEBOOKEXCEPTION,
				"FACEBOOK_FACEBOOKEXCEPTION",
				"오류가 발생하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_FACEBOOK_AUTHORIZATIONEXCEPTION,
				"FACEBOOK_AUTHORIZATIONEXCEPTION",
				"페이스북 인증에 실패하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_FACEBOOK_DIALOGEXCEPTION,
				"FACEBOOK_DIALOGEXCEPTION",
				"오류가 발생하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_FACEBOOK_GRAPHRESPONSEEXCEPTION,
				"FACEBOOK_GRAPHRESPONSEEXCEPTION",
				"오류가 발생하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_FACEBOOK_OPERATIONCANCELEDEXCEPTION,
				"FACEBOOK_OPERATIONCANCELEDEXCEPTION",
				"오류가 발생하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_FACEBOOK_SDKNOTINITIALIZEDEXCEPTION,
				"FACEBOOK_SDKNOTINITIALIZEDEXCEPTION",
				"페이스북 SDK가 초기화되지 않았습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_FACEBOOK_SERVICEEXCEPTION,
				"FACEBOOK_SERVICEEXCEPTION",
				"오류가 발생하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_FACEBOOK_GRAPHAPI,
				"FACEBOOK_GRAPHAPI",
				"오류가 발생하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_FACEBOOK_REQUEST,
				"FACEBOOK_REQUEST",
				"오류가 발생하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_FACEBOOK_SHARE,
				"FACEBOOK_SHARE",
				"오류가 발생하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_NAVER_NOTINITIALIZED,
				"NAVER_NOTINITIALIZED",
				"네이버로그인이 초기화되지 않았습니다.");
		makeErrorStrMsgMap(AnBSDK.ERROR_NAVER_CAFENOTINITIALIZED,
				"NAVER_CAFENOTINITIALIZED",
				"네이버까페 SDK가 초기화되지 않았습니다.");
		makeErrorStrMsgMap(AnBSDK.ERROR_NAVER_LOGIN,
				"NAVER_LOGIN",
				"네이버 로그인에 실패하였습니다.");
		makeErrorStrMsgMap(AnBSDK.ERROR_NAVER_ONPOSTEDARTICLE,
				"NAVER_ONPOSTEDARTICLE",
				"오류가 발생하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_BILLING_NOTINITIALIZED,
				"BILLING_NOTINITIALIZED",
				"결제시스템이 초기화되지 않았습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_BILLING_SETUP,
				"BILLING_SETUP",
				"결제 시스템 초기화에 실패하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_BILLING_QUARYINVECTORY,
				"BILLING_QUARYINVECTORY",
				"결제 시스템 초기화 과정에 오류가 발생하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_BILLING_CHECKRECEIPT,
				"BILLING_CHECKRECEIPT",
				"결제 과정에서 오류가 발생하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_BILLING_PURCHASEFINISH,
				"BILLING_PURCHASEFINISH",
				"결제 과정에서 오류가 발생하였습니다.");

		makeErrorStrMsgMap(AnBSDK.ERROR_BILLING_PURCHASE,
				"BILLING_PURCHASE",
				"결제 과정에서 오류가 발생하였습니다.");

        makeErrorStrMsgMap(AnBSDK.ERROR_TAPJOY_NOTINITIALIZED,
                "TAPJOY_NOTINITIALIZED",
                "탭조이가 초기화되지 않았습니다.");

        makeErrorStrMsgMap(AnBSDK.ERROR_TAPJOY_NOTSETPLACEMENT,
                "TAPJOY_NOTSETPLACEMENT",
                "텝조이에서 오류가 발생하였습니다.");

        makeErrorStrMsgMap(AnBSDK.ERROR_TAPJOY_GETCURRENCY,
                "TAPJOY_GETCURRENCY",
                "텝조이에서 오류가 발생하였습니다.");

        makeErrorStrMsgMap(AnBSDK.ERROR_TAPJOY_SPENDCURRENCY,
                "TAPJOY_SPENDCURRENCY",
                "텝조이에서 오류가 발생하였습니다.");

        makeErrorStrMsgMap(AnBSDK.ERROR_TAPJOY_AWARDCURRENCY,
                "TAPJOY_AWARDCURRENCY",
                "텝조이에서 오류가 발생하였습니다.");

        makeErrorStrMsgMap(AnBSDK.ERROR_TAPJOY_ONEARNEDCURRENCY,
            "TAPJOY_ONEARNEDCURRENCY",
            "텝조이에서 오류가 발생하였습니다.");

        makeErrorStrMsgMap(AnBSDK.ERROR_TAPJOY_SETPLACEMENT,
            "TAPJOY_SETPLACEMENT",
            "텝조이에서 오류가 발생하였습니다.");

        makeErrorStrMsgMap(AnBSDK.ERROR_TAPJOY_SHOWPLACEMENT,
            "TAPJOY_SHOWPLACEMENT",
            "텝조이에서 오류가 발생하였습니다.");

        makeErrorStrMsgMap(AnBSDK.ERROR_UNITYADS_NOTINITIALIZED,
                "UNITYADS_NOTINITIALIZED",
                "Unity Ads가 초기화되지 않았습니다.");
	}

	public static void setGLSurfaceView(GLSurfaceView view) {
		sGLSurfaceView = view;
	}
	/**
	 * Appends one entry to the tail of mResultList for each call, with no merging by funcID. When
	 * processID differs from ProcessId, the result is logged and discarded instead.
	 */
	public static void callSDKResult(int processID, int funcID, String ret, String info) {
		if(processID != ProcessId){
			Log.e(LOG_TAG, "callSDKResult, process id mismatch! - calling id:" + String.valueOf(processID) + ", current id:" + String.valueOf(ProcessId) + ", funcID:" + String.valueOf(funcID) + ", ret:" + ret + ", info:" + info);
			return;
		}

		if(AnBSDK.IsDebug)
			Log.d(LOG_TAG,  "callSDKResult - funcID:" + String.valueOf(funcID) + ", ret:" + ret + ",info:" + info);
		
		synchronized (mResultList) {
			mResultList.addLast(Pair.create(funcID, Pair.create(ret, info)));
		}
	}

	/**
	 * Hands out results in arrival order, one per call, and returns null when none is waiting. A
	 * caller can therefore poll until null to drain the queue.
	 */
	public static Pair<Integer, Pair<String, String>> getSDKCallbackData() {
		synchronized (mResultList) {
			return mResultList.isEmpty() ? null : mResultList.removeFirst();
		}
	}
}
