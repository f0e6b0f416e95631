package com.syranor;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.syranor.EngineV4s.GaApp_google_V3;
import com.syranor.ch2_kr.R;
import com.syranor.firebase.AnBFirebaseMessagingService;
import com.syranor.platform.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: launches GaApp_google_V3 under Robolectric, which plays the Android host's part
 * (README: mvn -q test -Dtest=StartGame). Not a test: its name keeps it out of the plain run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    /** What the host has running before the game starts; the tests start the same way. */
    static InAppBillingService playHost() throws Exception {
        // The device's media framework: every source plays as an empty clip, and a call in the
        // wrong state goes to the error listener.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));

        // The game's platform server, on the port that the settings name.
        PlatformServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.platform_server_url)).getPort());

        // The Play Store's billing service, which the app binds.
        InAppBillingService store = Robolectric.setupService(InAppBillingService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(InAppBillingService.ACTION_BIND).setPackage(InAppBillingService.PACKAGE),
                new ComponentName(InAppBillingService.PACKAGE, InAppBillingService.class.getName()), store.onBind(null));
        return store;
    }

    @Test
    public void start() throws Exception {
        playHost();
        ActivityController<GaApp_google_V3> controller = Robolectric.buildActivity(GaApp_google_V3.class).create().start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        // FCM's servers issue the app's token to its messaging service.
        Robolectric.setupService(AnBFirebaseMessagingService.class).onNewToken(FirebaseMessaging.getInstance().getToken().getResult());

        System.out.println("On screen:");
        print(controller.get().getWindow().getDecorView(), "  ");
        System.out.println("AnBSDK initialised: " + (AnBSDK.getFirebase() != null) + ", billing: " + (AnBSDK.getBillingService() != null) + ", Google: " + (AnBSDK.getGoogle() != null));

        controller.pause().stop().destroy();
        System.out.println("Paused, stopped and destroyed.");
        PlatformServer.stop();
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getLayoutParams() != null ? " (layout " + view.getLayoutParams().width + "x" + view.getLayoutParams().height + ")" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
