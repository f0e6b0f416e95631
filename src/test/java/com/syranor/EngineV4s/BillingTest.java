/*
 * Drives in-app purchases end to end through two entry points: the engine's GaApp_google_V3 calls
 * and the script's AnBSDKBinder calls. The store object sells purchases signed with a given
 * private key, and its pay result is handed back as the activity's result. Most tests first
 * install billing with the public half of the signing key, then buy and answer the purchase
 * screen. They then read either the engine's polled purchase state or the script callbacks. The
 * remaining tests show a refusal when nothing is sold, when the key does not match, or when the
 * billing service cannot be bound.
 */
package com.syranor.EngineV4s;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.syranor.AnBSDK;
import com.syranor.AnBSDKBinder;
import com.syranor.GameTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

/**
 * Purchases through the Play Store's stand-in, registered for bindService before the start as the
 * launcher does. The shipped key is empty, so only a billing given the test's own key passes.
 */
public class BillingTest extends GameTestBase {
    /**
     * Info of the last callback read by result(); tests pull items such as purchaseToken or code
     * out of it with getItemFromInfo.
     */
    private String info;

    /**
     * Each call makes a new pair, so a public key from one call does not verify signatures made
     * with another call's private key, which purchaseNotSignedForTheKeyIsRefused relies on.
     */
    private static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    private static void dropBilling() throws Exception {
        // mBilling is a private field of the SDK singleton, so reflection clears it. With it null,
        // initBilling builds a new billing and the engine path finds no billing at all, as in
        // billingMissing.
        Field billing = AnBSDK.class.getDeclaredField("mBilling");
        billing.setAccessible(true);
        billing.set(AnBSDK.getInstance(), null);
    }

    // initBilling keeps an existing billing, so it is dropped first.
    private void newBilling(String publicKey) throws Exception {
        dropBilling();
        AnBSDK.getInstance().initBilling(publicKey, true);
        // Lets whatever initBilling posted to the main looper run before the test buys.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The store sells, signing with the test's key pair, and billing checks with its public key.
    private void sellWithOwnKey() throws Exception {
        KeyPair keys = keys();
        store.sell(keys.getPrivate());
        // Billing receives the public key as Base64 of its standard X.509 encoding.
        newBilling(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
    }

    // The purchase screen's answer, handed to the host activity.
    private void answer(int resultCode, Intent data) {
        // The request code comes from the last launched intent sender, so the answer reaches
        // whichever request, purchase or subscription, the SDK started.
        activity.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, resultCode, data);
    }

    // The next script result as "funcID result"; its info goes to info.
    private String result() {
        // Fails the test outright when no callback is waiting.
        assertTrue(AnBSDKBinder.loadSDKCallbackData());
        info = AnBSDKBinder.getInfoSDKCallback();
        return AnBSDKBinder.getFuncIDSDKCallback() + " " + AnBSDKBinder.getResultSDKCallback();
    }

    @Test
    public void enginePurchase() throws Exception {
        sellWithOwnKey();
        GaApp_google_V3.onPgOpen("gem100", "100 gems", "tid", "payload1", "");
        // updatePurchaseResult reads 1 while the purchase screen is open and 2 once it has
        // answered.
        assertEquals(1, GaApp_google_V3.updatePurchaseResult());
        answer(Activity.RESULT_OK, store.pay());
        assertEquals(2, GaApp_google_V3.updatePurchaseResult());
        // A getPurchaseResult of 0 is a success, and its info carries purchaseData whose
        // developerPayload is the one passed to onPgOpen.
        assertEquals(0, GaApp_google_V3.getPurchaseResult());
        String data = AnBSDK.getItemFromInfo(GaApp_google_V3.getPurchaseResultInfo(), "purchaseData");
        assertEquals("payload1", AnBSDK.getItemFromInfo(data, "developerPayload"));
    }

    @Test
    public void secondEnginePurchaseWaitsThenCancels() throws Exception {
        sellWithOwnKey();
        GaApp_google_V3.onPgOpen("gem100", "", "", "", "");
        answer(Activity.RESULT_OK, store.pay());
        assertEquals(0, GaApp_google_V3.getPurchaseResult());
        GaApp_google_V3.onPgOpen("gem100", "", "", "", "");
        // Opening the same item again after a success puts the state back to 1 until this
        // purchase's own answer arrives; a cancel then gives 2 with info "cancel".
        assertEquals(1, GaApp_google_V3.getPurchaseResult());
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(2, GaApp_google_V3.getPurchaseResult());
        assertEquals("cancel", GaApp_google_V3.getPurchaseResultInfo());
    }

    @Test
    public void scriptPurchaseIsReportedBySetupUntilConfirmed() throws Exception {
        sellWithOwnKey();
        AnBSDKBinder.billingSetup(1, "gem100");
        // With nothing bought yet, setup queues no callback.
        assertFalse(AnBSDKBinder.loadSDKCallbackData());
        AnBSDKBinder.billingPurchase(2, "gem100", "payload2");
        answer(Activity.RESULT_OK, store.pay());
        assertEquals("2 success", result());
        String token = AnBSDK.getItemFromInfo(info, "purchaseToken");
        AnBSDKBinder.billingQueryInventory(3);
        // The inventory query reports the unconfirmed purchase under funcID 1, the id given to
        // billingSetup, not under its own 3.
        assertEquals("1 purchase", result());
        assertEquals(token, AnBSDK.getItemFromInfo(info, "purchaseToken"));
        AnBSDKBinder.billingConfirm(4, token);
        AnBSDKBinder.billingSetup(5, "gem100");
        // Once the token is confirmed, setup finds nothing left to report.
        assertFalse(AnBSDKBinder.loadSDKCallbackData());
    }

    @Test
    public void scriptSubscription() throws Exception {
        sellWithOwnKey();
        AnBSDKBinder.billingSubscription(6, "monthly", "");
        // Subscriptions launch with their own request code, which answer() then reuses.
        assertEquals(AnBSDK.RC_GOOGLE_SUBSCRIPTION_REQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        answer(Activity.RESULT_OK, store.pay());
        assertEquals("6 success", result());
        AnBSDKBinder.billingSubscription(7, "monthly", "");
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("7 cancel", result());
        // A cancelled subscription carries empty info.
        assertEquals("", info);
    }

    @Test
    public void unpaidByDefault() throws Exception {
        // Without store.sell the purchase fails at once, before any answer(), and the engine path
        // ends in state 2.
        AnBSDKBinder.billingPurchase(8, "gem100", "");
        assertEquals("8 fail", result());
        assertEquals(AnBSDK.ERROR_BILLING_PURCHASE, AnBSDK.getItemFromInfo(info, "code"));
        GaApp_google_V3.onPgOpen("gem100", "", "", "", "");
        assertEquals(2, GaApp_google_V3.getPurchaseResult());
    }

    @Test
    public void purchaseNotSignedForTheKeyIsRefused() throws Exception {
        // The store signs with a key pair whose public key billing never got: the shipped empty
        // key, then another pair's.
        store.sell(keys().getPrivate());
        AnBSDKBinder.billingPurchase(9, "gem100", "");
        answer(Activity.RESULT_OK, store.pay());
        assertEquals("9 fail", result());
        // The receipt is checked against the empty key the app launched with, so it is refused
        // with ERROR_BILLING_CHECKRECEIPT.
        assertEquals(AnBSDK.ERROR_BILLING_CHECKRECEIPT, AnBSDK.getItemFromInfo(info, "code"));
        newBilling(Base64.getEncoder().encodeToString(keys().getPublic().getEncoded()));
        AnBSDKBinder.billingSetup(10, "gem100");
        // Under an unrelated key, setup reports the stored purchase as "error" with the same code,
        // under funcID 10.
        assertEquals("10 error", result());
        assertEquals(AnBSDK.ERROR_BILLING_CHECKRECEIPT, AnBSDK.getItemFromInfo(info, "code"));
    }

    @Test
    public void billingMissing() throws Exception {
        // No Play Store to bind.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(InAppBillingService.ACTION_BIND);
        newBilling("");
        AnBSDKBinder.billingSetup(11, "gem100");
        assertEquals("11 error", result());
        // Setup fails to bind, reports ERROR_BILLING_SETUP, and a purchase afterwards fails as not
        // initialized.
        assertEquals(AnBSDK.ERROR_BILLING_SETUP, AnBSDK.getItemFromInfo(info, "code"));
        AnBSDKBinder.billingPurchase(12, "gem100", "");
        assertEquals("12 fail", result());
        assertEquals(AnBSDK.ERROR_BILLING_NOTINITIALIZED, AnBSDK.getItemFromInfo(info, "code"));
        // No billing object at all.
        dropBilling();
        GaApp_google_V3.onPgOpen("gem100", "", "", "", "");
        // With mBilling null, onPgOpen still queues a script callback under funcID -1 and ends the
        // engine state at 2 with a message.
        assertEquals("-1 fail", result());
        assertEquals(2, GaApp_google_V3.getPurchaseResult());
        assertEquals("Billing is not initialized.", GaApp_google_V3.getPurchaseResultInfo());
    }
}
