package com.syranor;

import com.syranor.EngineV4s.GaApp_google_V3;
import com.syranor.EngineV4s.utils.GaSoundManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

/**
 * Starts the host activity as the launcher does (create, start, resume), after clearing the
 * singletons that outlive a test in Robolectric's shared class loader.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<GaApp_google_V3> controller;
    protected GaApp_google_V3 activity;

    @Before
    public void startGame() throws Exception {
        // Every media source plays as an empty clip, and a call in the wrong state goes to the
        // error listener, as the device's media framework does.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        setStatic(GaSoundManager.class, "_instance", null);
        controller = Robolectric.buildActivity(GaApp_google_V3.class).create().start().resume();
        activity = controller.get();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
