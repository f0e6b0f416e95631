package com.syranor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.syranor.EngineV4s.GaApp_google_V3;
import com.syranor.EngineV4s.utils.GaSoundManager;
import com.syranor.platform.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Starts the host activity as the launcher does (the host's services, then create, start and
 * resume), after clearing the singletons that outlive a test in Robolectric's shared class loader.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<GaApp_google_V3> controller;
    protected GaApp_google_V3 activity;
    protected InAppBillingService store;

    @Before
    public void startGame() throws Exception {
        setStatic(GaSoundManager.class, "_instance", null);
        store = StartGame.playHost();
        controller = Robolectric.buildActivity(GaApp_google_V3.class).create().start().resume();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        while (AnBSDKBinder.loadSDKCallbackData()) {}
    }

    @After
    public void stopPlatform() {
        PlatformServer.stop();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Waits (at most 5 s) for work of other threads; answers come through the main looper, so it is idled meanwhile. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the next result in the queue, checks its funcID and result, and gives its info. */
    protected static String next(int funcID, String result) throws InterruptedException {
        await(AnBSDKBinder::loadSDKCallbackData);
        assertEquals(funcID, AnBSDKBinder.getFuncIDSDKCallback());
        assertEquals(AnBSDKBinder.getInfoSDKCallback(), result, AnBSDKBinder.getResultSDKCallback());
        return AnBSDKBinder.getInfoSDKCallback();
    }
}
