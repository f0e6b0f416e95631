/*
 * Exercises the Java side that the native engine calls into: sound, vibration, the GL renderer and
 * touch, background running, exit guards, market keys and permissions, movies, dialogs and toasts,
 * and the soft keyboard. EngineTestBase's shadows replace the native methods, so tests assert
 * either on the calls list or on Robolectric shadows of platform services. They idle the main
 * looper wherever work is posted there. The static helpers touch, dialog, open and key build input
 * events and drive the keyboard for several tests.
 */
package com.syranor.EngineV4s;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.syranor.EngineV4s.utils.GaGLSurfaceView;
import com.syranor.EngineV4s.utils.GaIME;
import com.syranor.EngineV4s.utils.GaUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;

/** What the native engine calls through GaJNI and the utils classes. */
public class EngineCallsTest extends EngineTestBase {
	@Test
	public void soundPlaysMusicAndEffects() throws Exception {
		file("bgm.ogg");
		file("fx.wav");
		int music = GaJNI.bindSound("bgm.ogg", 0, 0, true);
		GaJNI.playSound(music, 1f, true);
		// playSound's last flag sets looping on the shared music player.
		assertTrue(bgm().isPlaying() && bgm().isLooping());
		GaJNI.setVolume(music, 0.5f);
		assertEquals(0.5f, shadowOf(bgm()).getLeftVolume(), 0);
		GaJNI.stopSound(music);
		// stopSound leaves the player in PREPARED rather than stopped, and the later playSound
		// starts it from there.
		assertEquals(State.PREPARED, shadowOf(bgm()).getState());
		// Stopped music stays stopped over a pause and resume, and plays again, silent when muted.
		GaJNI.pauseSound();
		GaJNI.resumeSound();
		assertEquals(State.PREPARED, shadowOf(bgm()).getState());
		((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		GaJNI.playSound(music, 1f, false);
		assertEquals(State.STARTED, shadowOf(bgm()).getState());
		// Stream volume 0 makes the player volume 0 even though 1f was requested.
		assertEquals(0f, shadowOf(bgm()).getLeftVolume(), 0);

		int fx = GaJNI.bindSound("fx.wav", 0, 0, false);
		// Binding the same effect twice gives the same id, while a file not in the files dir gives
		// -1.
		assertEquals(fx, GaJNI.bindSound("fx.wav", 0, 0, false));
		GaJNI.playSound(fx, 1f, false);
		GaJNI.releaseFx();
		assertEquals(-1, GaJNI.bindSound("none.wav", 0, 0, false));
	}

	@Test
	public void vibrationFollowsTheSetting() {
		ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
		assertTrue(GaJNI.hasVibrator());
		GaJNI.playVib(120);
		assertEquals(120, vibrator.getMilliseconds());
		GaJNI.stopVib();
		assertFalse(vibrator.isVibrating());

		GaApp.vibration = false;
		// hasVibrator and playVib both follow GaApp.vibration, which clearStatics sets back to
		// true after each test.
		assertFalse(GaJNI.hasVibrator());
		GaJNI.playVib(300);
		assertFalse(vibrator.isVibrating());
	}

	/**
	 * Builds one pointer per x,y pair, with ids 0, 1, … in order, and drops an odd trailing value.
	 * For example, touch(ACTION_MOVE, 11, 21, 31, 41) gives pointer 0 at (11,21) and pointer 1 at
	 * (31,41).
	 */
	static MotionEvent touch(int action, float... xy) {
		int[] ids = new int[xy.length / 2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// Both times are 0 and both precisions are 1; meta state, device, edge flags, source and
		// flags are all 0.
		return MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void glViewDrivesTheEngine() throws Exception {
		GaGLSurfaceView view = GaApp.mGLView;
		// Cleared first so the list holds only what the renderer and the touches send.
		calls.clear();
		view.mRenderer.onSurfaceCreated(null, null);
		view.mRenderer.onSurfaceChanged(null, 480, 800);
		GaJNI.SetSleepTime(40);
		long start = System.nanoTime();
		view.mRenderer.onDrawFrame(null);
		// SetSleepTime(40) makes each drawn frame take at least 40 ms, measured here with
		// nanoTime; clearStatics resets mSleepTime.
		assertTrue(System.nanoTime() - start >= 40_000_000);

		// A second finger down names that finger only; a move reports every finger.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 10, 20, 30, 40));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		// Polls until six calls are recorded before comparing the whole list in order.
		await(() -> calls.size() == 6);
		assertEquals(List.of("nativeInit OA00000000 0 6", "nativeResize 480 800 0", "nativeRender false",
				"nativeTouch 5 1 30.0 40.0", "nativeTouch 2 0 11.0 21.0", "nativeTouch 2 1 31.0 41.0"), calls);
	}

	@Test
	public void backgroundRunEndsAtTheEnginesTimeout() throws Exception {
		backgroundRun = true;
		// With background running on and a timeout of 0, pausing the activity must end with
		// isBackground false, which await polls for.
		backgroundTimeout = 0;
		controller.pause();
		await(() -> !GaJNI.isBackground());
		assertFalse(GaJNI.isBackground());
	}

	/**
	 * Idles first so a dialog posted to the main looper is showing before the latest one is read.
	 */
	static AlertDialog dialog() {
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void activityFinishAndClosePopupGuardOnMinus97() {
		GaJNI.openClosePopup(-97);
		assertEquals("Warning", shadowOf(dialog()).getTitle());
		// With -97, activityFinish only shows a guard dialog; the activity finishes after the
		// positive button is clicked.
		GaJNI.activityFinish(-97);
		AlertDialog guard = dialog();
		assertFalse(activity.isFinishing());
		guard.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		// Clears the finishing flag so the next assertion proves that activityFinish(0) finishes
		// without asking.
		shadowOf(activity).resetIsFinishing();
		GaJNI.activityFinish(0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void marketKeysAndPermission() {
		GaApp.USER_KEY = "u";
		GaApp.APP_KEY = "a";
		// The market type 6 is joined with both keys, so "6ua" checks all three getters in one
		// assertion.
		assertEquals("6ua", GaJNI.getMarketType() + GaJNI.GetCrossHockUserKey() + GaJNI.GetCrossHockAppKey());
		String phone = Manifest.permission.READ_PHONE_STATE, contacts = Manifest.permission.READ_CONTACTS, storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		ShadowApplication app = shadowOf(activity.getApplication());
		app.grantPermissions(phone, contacts, storage);
		GaJNI.checkPermission();
		idle();
		assertNull(shadowOf(activity).getLastRequestedPermission());
		app.denyPermissions(phone, contacts, storage);
		GaJNI.checkPermission();
		idle();
		// When permissions are denied, checkPermission requests them with code 124; it requests
		// nothing when all three are granted.
		assertEquals(124, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertArrayEquals(new String[] {phone, contacts, storage}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		app.grantPermissions(contacts);
		GaJNI.checkPermission();
		idle();
		// Only permissions still denied are requested, in the same order.
		assertArrayEquals(new String[] {phone, storage}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void moviePlaysPausesAndStops() {
		GaUtil.playMovie("intro", false);
		idle();
		ShadowVideoView video = shadowOf(GaUtil.mVideoView);
		// The movie name becomes an android.resource URI into the app's raw resources.
		assertEquals("android.resource://com.syranor.ch2_kr/raw/intro", video.getVideoURIString());
		assertSame(GaUtil.mVideoView, content().getChildAt(0));
		GaUtil.pauseMovie();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		GaUtil.resumeMovie();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// Not skippable: a touch leaves it playing.
		GaUtil.mVideoView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
		assertFalse(GaUtil.isStopMovie());
		video.getOnCompletionListener().onCompletion(null);
		idle();
		assertTrue(GaUtil.isStopMovie());
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
		assertSame(GaApp.mGLView, content().getChildAt(0));
		// The engine is paused and resumed around the movie, as the fourth and fifth recorded
		// calls.
		assertEquals(List.of("nativePause", "nativeResume"), calls.subList(3, 5));

		GaUtil.playMovie("intro", true);
		idle();
		GaUtil.mVideoView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
		idle();
		// With the second argument true, a touch stops the movie.
		assertTrue(GaUtil.isStopMovie());
	}

	@Test
	public void dialogAndToastFromTheEngineThread() throws Exception {
		// Both calls run on a thread other than main; the checks after join and idle show that
		// both reached the UI.
		Thread engine = new Thread(() -> {
			GaUtil.openDialog("Notice", "Saved", false);
			GaUtil.ShowToast(activity, "Done");
		});
		engine.start();
		engine.join();
		AlertDialog d = dialog();
		assertEquals("Saved", shadowOf(d).getMessage());
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Unlike the -97 guard, this button closes the dialog without finishing the activity.
		assertFalse(d.isShowing() || activity.isFinishing());
	}

	/**
	 * Every text input type in these tests has no-suggestions on top of the text class.
	 */
	static final int TEXT = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

	/**
	 * IME_OPEN returns false on a fresh open and true when the keyboard is already up, as the next
	 * test shows. maxBytes is the byte limit on typed text.
	 */
	static GaIME open(int mode, String text, int maxBytes) {
		assertFalse(GaJNI.IME_OPEN(mode, text.getBytes(), maxBytes));
		idle();
		return GaApp.mImeEditText;
	}

	/**
	 * A key-up through onKeyPreIme, the path keys take before the keyboard gets them; the result
	 * says whether GaIME consumed it.
	 */
	static boolean key(int code) {
		return GaApp.mImeEditText.onKeyPreIme(code, new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void keyboardOpensEditsAndCloses() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		GaIME ime = open(GaIME.IME_MODE__TEXT | GaIME.IME_MODE__EMAIL, "ab", 4);
		assertTrue(GaJNI.IME_OPEN(GaIME.IME_MODE__TEXT, new byte[0], 16));
		assertTrue(shadowOf(imm).isSoftInputVisible());
		assertEquals(TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, ime.getInputType());
		// The cursor starts at the end of the initial text: 2 for "ab".
		assertEquals(2, GaJNI.IME_GetCursor());
		// Typed text is cut to the byte limit; IME_GETTEXT's size is the next limit.
		ime.getText().append("\uD55C");
		ime.getText().append("cde");
		// With a 4-byte limit, the first appended character, 3 bytes in UTF-8, does not fit after
		// "ab", and "cde" is cut to "cd". After IME_GETTEXT(7) the limit is 7, so the same
		// character fits: 4 + 3 = 7.
		assertArrayEquals("abcd".getBytes(), GaJNI.IME_GETTEXT(7));
		// A second read with no change in between gives null.
		assertNull(GaJNI.IME_GETTEXT(7));
		ime.getText().append("\uD55C");
		assertEquals("abcd\uD55C", ime.getText().toString());

		GaJNI.IME_SETTEXT("hello");
		idle();
		assertArrayEquals("hello".getBytes(), GaJNI.IME_GETTEXT(16));
		GaJNI.IME_SetCursor(9);
		// A cursor past the end is clamped to the text length, 5.
		assertEquals(5, GaJNI.IME_GetCursor());

		GaJNI.IME_CLOSE();
		idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertTrue(GaJNI.IME_UPDATE());
		// Number mode gives the number class, still with no suggestions.
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, open(GaIME.IME_MODE__NUMBER, "", 8).getInputType());
	}

	@Test
	public void doneBackAndEnterKeys() {
		GaIME ime = open(GaIME.IME_MODE__TEXT | GaIME.IME_MODE__ASCII | GaIME.IME_MODE__ENCRYPTION | GaIME.IME_MODE__NO_EXTRACT_UI, "ab", 16);
		assertEquals(TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, ime.getInputType());
		// ENCRYPTION gives the password variation and NO_EXTRACT_UI adds its flag to the done
		// action; ASCII changes neither value.
		assertEquals(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI, ime.getImeOptions());
		// On a single-line field Enter is consumed, yet IME_UPDATE stays true.
		assertTrue(key(KeyEvent.KEYCODE_ENTER));
		assertTrue(GaJNI.IME_UPDATE());
		ime.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The done action makes the next IME_UPDATE false and the one after it true again.
		assertFalse(GaJNI.IME_UPDATE());
		assertTrue(GaJNI.IME_UPDATE());

		ime = open(GaIME.IME_MODE__TEXT, "ab", 16);
		ime.setText("abc");
		// Back is consumed, restores the text the field was opened with, and makes IME_UPDATE
		// false.
		assertTrue(key(KeyEvent.KEYCODE_BACK));
		assertEquals("ab", ime.getText().toString());
		assertFalse(GaJNI.IME_UPDATE());

		open(GaIME.IME_MODE__TEXT | GaIME.IME_MODE__MULTILINE, "", 16);
		key(KeyEvent.KEYCODE_ENTER);
		// In multiline mode Enter leaves IME_UPDATE false, unlike the single-line case above.
		assertFalse(GaJNI.IME_UPDATE());
	}
}
