package com.syranor.EngineV4s.utils;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.syranor.EngineV4s.GaApp;
import com.syranor.EngineV4s.GaJNI;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL surface. Its renderer drives the native engine: nativeInit when the surface is
 * created, nativeResize when it changes and nativeRender each frame. Touches reach nativeTouch on
 * the GL thread. While paused, the engine may ask to keep running on a background thread.
 */
public class GaGLSurfaceView extends GLSurfaceView
{
	private static String TAG = "GaGLSurfaceView";

	/** Milliseconds the GL thread sleeps after each frame (GaJNI.SetSleepTime). */
	public static int mSleepTime = 0;
	/** Set while the engine runs in the background after onPause (GaJNI.isBackground). */
	public static Thread mBackgroundThread = null;

	public final Renderer mRenderer = new Renderer()
	{
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			GaJNI.nativeInit(GaApp.AID, GaApp.APP_KEY, GaApp.USER_KEY, GaApp.BP_IP, GaApp.OMGID, GaApp.NSTORE_PUBLIC_KEY, GaApp.BP_Port, GaApp.mMarketType, 0);
		}

		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
			GaJNI.nativeResize(width, height, rotation);
		}

		public void onDrawFrame(GL10 gl)
		{
			GaJNI.nativeRender(false);

			// A screenshot asked for by QuerySaveFrameBuffer is read here, on the GL thread.
			if (GaUtil._screenShotName != null)
				GaUtil.saveFrameBuffer(gl);

			if (mSleepTime > 0)
			{
				try {
					Thread.sleep(mSleepTime);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	};

	public GaGLSurfaceView(Context context)
	{
		super(context);
		setRenderer(mRenderer);
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final int action = event.getActionMasked();
		final int count = event.getPointerCount();
		final int[] ids = new int[count];
		final float[] xs = new float[count];
		final float[] ys = new float[count];
		for (int i = 0; i < count; i++)
		{
			ids[i] = event.getPointerId(i);
			xs[i] = event.getX(i);
			ys[i] = event.getY(i);
		}
		// Down and up name one pointer; a move reports every pointer.
		final int only = (action == MotionEvent.ACTION_MOVE) ? -1 : event.getActionIndex();

		queueEvent(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i < count; i++)
				{
					if (only < 0 || only == i)
						GaJNI.nativeTouch(action, ids[i], xs[i], ys[i]);
				}
			}
		});
		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if (GaJNI.isBackgroundRun())
			startBackground();
	}

	@Override
	public void onResume()
	{
		stopBackground();
		super.onResume();
	}

	/**
	 * Renders at the engine's background frame rate until its timeout (in seconds) runs out or
	 * stopBackground is called.
	 */
	private void startBackground()
	{
		final int frameRate = Math.max(1, GaJNI.getBackgroundRunFrameRate());
		final long until = System.currentTimeMillis() + GaJNI.getBackgroundRunTimeout() * 1000L;

		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				while (mBackgroundThread == Thread.currentThread() && System.currentTimeMillis() < until)
				{
					GaJNI.nativeRender(true);
					try {
						Thread.sleep(1000 / frameRate);
					} catch (InterruptedException e) {
						break;
					}
				}
				if (GaApp.debug) Log.i(TAG, "background run ended");
				synchronized (GaGLSurfaceView.class)
				{
					if (mBackgroundThread == Thread.currentThread())
						mBackgroundThread = null;
				}
			}
		}, "GaBackgroundRun");
		synchronized (GaGLSurfaceView.class)
		{
			mBackgroundThread = thread;
		}
		thread.start();
	}

	public void stopBackground()
	{
		Thread thread;
		synchronized (GaGLSurfaceView.class)
		{
			thread = mBackgroundThread;
			mBackgroundThread = null;
		}
		if (thread != null)
		{
			thread.interrupt();
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
