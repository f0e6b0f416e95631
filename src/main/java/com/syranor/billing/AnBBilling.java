package com.syranor.billing;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;
import com.syranor.AnBSDKCallback;

// SKELETON: members only, to be written for real.
public class AnBBilling {
    public AnBBilling(Activity activity) {}
    public void init(String base64PublicKey, boolean debug) {}
    public void onDestroy() {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public IInAppBillingService getBillingService() { return null; }
    public void startSetup(String sku, AnBSDKCallback cb) {}
    public void purchase(String sku, String developerPayload, AnBSDKCallback cb) {}
    public void subscription(String sku, String developerPayload, AnBSDKCallback cb) {}
    public void consume(String token) {}
    public void queryInventoryAsync() {}
}
