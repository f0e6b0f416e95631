/*
 * Binds the Play Store billing service in init, and every later call works on the mService that
 * the connection callback fills in. Until that callback arrives, and after onDestroy, purchases
 * fail and consume does nothing. A purchase stores its callback and request code, and the activity
 * must forward its result to onActivityResult, which matches and clears them. Both purchase
 * results and owned items from queryInventoryAsync pass through report, which checks the signature
 * before reporting the JSON.
 */
package com.syranor.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.syranor.AnBSDK;
import com.syranor.AnBSDKCallback;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing (v3): the Play Store's IInAppBillingService, bound at init. Purchases
 * come back through onActivityResult, and each one must carry a signature that the public key
 * given to init verifies.
 */
public class AnBBilling {
	private static final String LOG_TAG = "AnBBilling";
	/**
	 * Passed as the API version to every service call.
	 */
	private static final int API_VERSION = 3;
	/**
	 * Compared with the RESPONSE_CODE values in the service's bundles and result intents.
	 */
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	/**
	 * Stands in as the response when the activity result carries no intent, so that case is
	 * reported as a failed purchase.
	 */
	private static final int RESULT_ERROR = 6;

	private Activity mActivity;
	private String mPublicKey;
	private boolean mDebug;
	/**
	 * True only when bindService accepted the binding, so onDestroy unbinds only a connection that
	 * was registered; unbinding one that is not registered throws IllegalArgumentException.
	 */
	private boolean mBound;
	/**
	 * Null until onServiceConnected runs, and again after a disconnect or onDestroy; every call
	 * checks it first.
	 */
	private IInAppBillingService mService;

	// The setup callback also receives the results of queryInventoryAsync.
	private AnBSDKCallback mSetupCallback;
	// The purchase waiting for its result, and the request code it was started with.
	private AnBSDKCallback mPurchaseCallback;
	private int mPurchaseRequest;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	public AnBBilling(Activity activity) {
		mActivity = activity;
	}

	public void init(String base64PublicKey, boolean debug) {
		mPublicKey = base64PublicKey;
		mDebug = debug;

		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// The binding completes asynchronously, so mService is still null when init returns.
		mBound = mActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	public void onDestroy() {
		if (mBound) {
			mActivity.unbindService(mConnection);
			mBound = false;
		}
		// Cleared so that calls after onDestroy fail instead of using a released binder.
		mService = null;
	}

	public IInAppBillingService getBillingService() {
		return mService;
	}

	public void startSetup(String sku, AnBSDKCallback cb) {
		mSetupCallback = cb;
		// Queries at once, so setup fails with ERROR_BILLING_SETUP if the service has not
		// connected yet.
		queryInventoryAsync();
	}

	/**
	 * Reports each owned, unconsumed item to the setup callback. Does nothing before startSetup.
	 */
	public void queryInventoryAsync() {
		if (mSetupCallback == null) {
			return;
		}
		if (mService == null) {
			mSetupCallback.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_SETUP, "Billing service is not connected."));
			return;
		}

		try {
			Bundle owned = mService.getPurchases(API_VERSION, mActivity.getPackageName(), "inapp", null);
			int response = owned.getInt("RESPONSE_CODE");
			if (response != RESULT_OK) {
				mSetupCallback.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_QUARYINVECTORY, String.valueOf(response), "Query inventory failed."));
				return;
			}

			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The data and signature lists are read pairwise by index. Each item is reported on
			// its own, so the callback can get several answers; with two owned items where one
			// fails the check, it gets one onSuccess and one onFail.
			for (int i = 0; i < data.size(); i++) {
				report(data.get(i), signatures.get(i), mSetupCallback);
			}
		} catch (Exception e) {
			// An exception stops the loop, but items already reported stay reported.
			mSetupCallback.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_QUARYINVECTORY, e.toString()));
		}
	}

	public void purchase(String sku, String developerPayload, AnBSDKCallback cb) {
		// The two kinds of purchase differ only in the item type and the request code that
		// onActivityResult matches.
		launchPurchase(sku, "inapp", developerPayload, AnBSDK.RC_GOOGLE_PURCHASE_REQUEST, cb);
	}

	public void subscription(String sku, String developerPayload, AnBSDKCallback cb) {
		launchPurchase(sku, "subs", developerPayload, AnBSDK.RC_GOOGLE_SUBSCRIPTION_REQUEST, cb);
	}

	/**
	 * Consumes by purchase token, so the item can be bought again. Nothing is reported.
	 */
	public void consume(String token) {
		if (mService == null) {
			return;
		}

		try {
			int response = mService.consumePurchase(API_VERSION, mActivity.getPackageName(), token);
			if (mDebug) Log.d(LOG_TAG, "consume - response:" + response);
		} catch (Exception e) {
			Log.e(LOG_TAG, "consume failed.", e);
		}
	}

	/**
	 * Opens the Play Store's purchase screen, whose answer comes back through onActivityResult
	 * under requestCode.
	 */
	private void launchPurchase(String sku, String type, String developerPayload, int requestCode, AnBSDKCallback cb) {
		if (mService == null) {
			cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_NOTINITIALIZED, "Billing service is not connected."));
			return;
		}

		try {
			Bundle buy = mService.getBuyIntent(API_VERSION, mActivity.getPackageName(), sku, type, developerPayload);
			int response = buy.getInt("RESPONSE_CODE");
			if (response != RESULT_OK) {
				cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_PURCHASE, String.valueOf(response), "Purchase is not available."));
				return;
			}

			// Stored only after the service accepted the request, so a refused purchase leaves no
			// pending callback. A second launch replaces the first callback, and the first one
			// then gets no answer.
			mPurchaseCallback = cb;
			mPurchaseRequest = requestCode;
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			mActivity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// Cleared so that no later activity result reaches a purchase that already failed.
			mPurchaseCallback = null;
			cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_PURCHASE, e.toString()));
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results under other request codes, or with no purchase pending, are left for other
		// handlers.
		if ((mPurchaseCallback == null) || (requestCode != mPurchaseRequest)) {
			return;
		}

		AnBSDKCallback cb = mPurchaseCallback;
		// Cleared before reporting, so each purchase gets exactly one answer.
		mPurchaseCallback = null;

		// An intent without RESPONSE_CODE counts as OK. For example, RESULT_OK with no extra gives
		// response 0, and the purchase goes on to report.
		int response = (data == null) ? RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", RESULT_OK);
		if (mDebug) Log.d(LOG_TAG, "onActivityResult - result:" + resultCode + ", response:" + response);

		// The callers look for exactly "cancel".
		if ((resultCode != Activity.RESULT_OK) || (response == RESULT_USER_CANCELED)) {
			cb.onFail("cancel");
		} else if (response != RESULT_OK) {
			cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_PURCHASEFINISH, String.valueOf(response), "Purchase failed."));
		} else {
			report(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"), cb);
		}
	}

	/**
	 * A purchase that passes the signature check is reported as {"purchaseData", "signature",
	 * "purchaseToken"}; one that fails is refused.
	 */
	private void report(String purchaseData, String signature, AnBSDKCallback cb) {
		if (!verify(purchaseData, signature)) {
			cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_CHECKRECEIPT, "Purchase signature verification failed."));
			return;
		}

		try {
			JSONObject info = new JSONObject();
			info.put("purchaseData", purchaseData);
			info.put("signature", signature);
			// The token comes from the signed purchase data; it is what consume takes.
			info.put("purchaseToken", new JSONObject(purchaseData).getString("purchaseToken"));
			cb.onSuccess(info.toString());
		} catch (Exception e) {
			cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_JSONEXCEPTION, e.toString()));
		}
	}

	/**
	 * False for any key, data or signature that is missing or malformed, the empty key included.
	 */
	private boolean verify(String purchaseData, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			// The public key is decoded again on every check.
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
			// The signature covers the exact UTF-8 bytes of purchaseData, so the string must reach
			// this point unchanged.
			verifier.update(purchaseData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
