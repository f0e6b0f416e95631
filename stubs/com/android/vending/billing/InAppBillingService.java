// Stand-in for the Play Store's billing service (Play billing v3), which is not rebuilt: it answers unpaid, and sells only after a test's own sell(key), signing with that key.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService extends Service {
    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    private PrivateKey mSellerKey;
    // The order on the purchase screen: type, purchase data.
    private String[] mOrder;
    // Owned purchases by token: type, purchase data, signature.
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

    /** The test's own call: from now on the store sells, signing with this key. */
    public void sell(PrivateKey key) {
        mSellerKey = key;
    }

    /** The purchase screen's answer when the buyer pays: the signed purchase, now owned. */
    public Intent pay() throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(mSellerKey);
        signer.update(mOrder[1].getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        mOwned.put(new JSONObject(mOrder[1]).getString("purchaseToken"), new String[] { mOrder[0], mOrder[1], signature });
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", mOrder[1]).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            // 3: billing unavailable, nothing is sold.
            if (mSellerKey == null) {
                result.putInt("RESPONSE_CODE", 3);
                return result;
            }
            try {
                JSONObject data = new JSONObject().put("packageName", packageName).put("productId", sku)
                        .put("developerPayload", developerPayload).put("purchaseToken", UUID.randomUUID().toString());
                mOrder = new String[] { type, data.toString() };
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE).putExtra("productId", sku);
            result.putInt("RESPONSE_CODE", 0);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, screen, PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            for (String[] purchase : mOwned.values()) {
                if (purchase[0].equals(type)) {
                    data.add(purchase[1]);
                    signatures.add(purchase[2]);
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // 8: item not owned.
            return (mOwned.remove(purchaseToken) != null) ? 0 : 8;
        }
    };
}
