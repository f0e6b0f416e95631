/*
 * Starts the host activity through EngineTestBase and checks what its start, lifecycle, sensor and
 * back-key handling pass to the engine and the SDK, reading the calls list in order. The sensor
 * tests build a second activity after the shadow sensor manager has both sensors, because the
 * first start registered no listeners. Pause and resume reach the bound background sound, and
 * destroy ends that sound and kills the process. The back key either opens a quit dialog or, once
 * the engine asks for it, goes to the engine.
 */
package com.syranor.EngineV4s;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Process;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.syranor.AnBSDK;
import com.syranor.EngineV4s.utils.GaUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

/** The host activity: start, lifecycle, sensors and back key. */
public class StartTest extends EngineTestBase {
	@Test
	public void starts() throws Exception {
		// The GL view and a 1-pixel-high IME edit text are the content's first two children.
		assertSame(GaApp.mGLView, content().getChildAt(0));
		assertSame(GaApp.mImeEditText, content().getChildAt(1));
		assertEquals(1, GaApp.mImeEditText.getLayoutParams().height);
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertNotNull(AnBSDK.getFirebase());
		assertEquals(List.of("sdk.onStart", "nativeResume", "sdk.onResume"), calls);
		// getADID turns non-empty only later, so it is awaited rather than read at once.
		await(() -> !GaUtil.getADID().isEmpty());
		assertFalse(GaUtil.getADID().isEmpty());

		// The launcher shortcut is sent on the first start only.
		Robolectric.buildActivity(GaApp_google_V3.class).setup();
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		sent.removeIf(i -> !"com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()));
		assertEquals(1, sent.size());
		assertEquals("Ch2", sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	Sensor orient = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);

	/** Starts again on a device that has both sensors: the first start found none and registered none. */
	ShadowSensorManager restartWithSensors() {
		// Asserts that the first start left no listeners, before the sensors are added.
		ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		assertTrue(sensors.getListeners().isEmpty());
		sensors.addSensor(accel);
		sensors.addSensor(orient);
		// controller and activity are replaced, so later lifecycle steps act on the new activity.
		controller = Robolectric.buildActivity(GaApp_google_V3.class).setup();
		activity = controller.get();
		assertTrue(sensors.hasListener(GaApp._myApp, accel) && sensors.hasListener(GaApp._myApp, orient));
		return sensors;
	}

	@Test
	public void lifecycleReachesSensorsSoundEngineGlViewAndSdk() throws Exception {
		ShadowSensorManager sensors = restartWithSensors();
		file("bgm.ogg");
		GaJNI.playSound(GaJNI.bindSound("bgm.ogg", 0, 0, true), 1f, true);
		backgroundRun = true;
		backgroundTimeout = 5;
		// Cleared so that the list below holds only the lifecycle's calls.
		calls.clear();

		controller.pause();
		assertEquals(State.PAUSED, shadowOf(bgm()).getState());
		assertTrue(GaJNI.isBackground());
		controller.resume();
		assertEquals(State.STARTED, shadowOf(bgm()).getState());
		assertFalse(GaJNI.isBackground());
		// stop unregisters every sensor listener of GaApp._myApp.
		controller.pause().stop();
		assertFalse(sensors.hasListener(GaApp._myApp));
		activity.onActivityResult(9001, 0, null);
		activity.onRequestPermissionsResult(99, new String[0], new int[0]);
		controller.destroy();
		// Render calls are dropped so that only the lifecycle order is compared.
		calls.removeIf(c -> c.startsWith("nativeRender"));
		assertEquals(List.of("nativePause", "sdk.onPause", "nativeResume", "sdk.onResume", "nativePause", "sdk.onPause", "sdk.onStop",
				"sdk.onActivityResult 9001", "sdk.onPermissionsResult 99", "sdk.onDestroy", "nativeDone"), calls);
		assertFalse(GaJNI.isBackground());
		assertEquals(State.END, shadowOf(bgm()).getState());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void sensorReadingsReachEngine() {
		ShadowSensorManager sensors = restartWithSensors();
		float[] values = {10f, 5f, -2.5f};
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, values).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orient, values).build());
		// Accelerometer values reach the engine scaled by 0.8 (10 → 8, 5 → 4, -2.5 → -2);
		// orientation values pass unchanged.
		assertTrue(calls.containsAll(List.of("accel 8.0 4.0 -2.0", "orient 10.0 5.0 -2.5")));
	}

	/**
	 * Presses back, runs posted work, and returns the newest alert dialog, which may be one shown
	 * earlier.
	 */
	AlertDialog back() {
		activity.onBackPressed();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void backKeyAsksToQuitUnlessTheEngineTakesIt() {
		AlertDialog quit = back();
		assertEquals("Do you want to quit the game?", shadowOf(quit).getMessage());
		// Back is swallowed by the pop-up; only its buttons close it.
		assertTrue(quit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// The negative button closes the dialog and leaves the activity running.
		assertFalse(quit.isShowing() || activity.isFinishing());

		GaUtil.enableCallbackOnBackPressed(1);
		// With the callback on, back goes to the engine and no new dialog appears, so the newest
		// dialog is still the old one.
		assertSame(quit, back());
		assertTrue(calls.contains("nativeOnBackPressed"));
		GaUtil.enableCallbackOnBackPressed(0);
		back().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}
}
