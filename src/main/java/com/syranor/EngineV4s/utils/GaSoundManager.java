/*
 * Plays game audio through two Android back ends: one MediaPlayer for a single background track
 * and one SoundPool for short effects. bindSound opens a sound from the app assets, or failing
 * that from the app's files directory, and returns a handle: the fixed BGM_STREAM_ID for music, or
 * the SoundPool sample ID for an effect. play, stop and setVolume take that handle and use the
 * MediaPlayer when it equals BGM_STREAM_ID; otherwise they search the SoundInfo list. The players
 * and the effect list are static and shared through the one instance from getInstance. releaseFx
 * empties the list and builds a fresh pool, so effects bound earlier must be bound again.
 */
package com.syranor.EngineV4s.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.syranor.EngineV4s.GaApp;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseSparseArrays") 
public class GaSoundManager {
	
	// -----------------
	// Class data
	// -----------------
	private static final String  TAG = "GaSoundManager";
	/**
	 * Created lazily by getInstance; the constructor is private, so no other instance exists.
	 */
	private static GaSoundManager _instance = null;
	
	private static final int SOUND_QUALITY = 5;
	private static final float SOUND_RATE = 1.0F;
	
	/**
	 * Handle returned by bindSound for music; each public method compares the channel against it
	 * to choose the MediaPlayer over the SoundPool.
	 */
	private static final int BGM_STREAM_ID = 4096;
	
	private static SoundPool mSoundPool;
	private static MediaPlayer mMediaPlayer;
	private boolean mBgmPaused = false; // music that pause() stopped, for resume() to go on with
	
	private static List<SoundInfo> mSoundInfo = new ArrayList<SoundInfo>();
	/**
	 * One entry per bound effect name: channel holds the SoundPool sample ID, and streamID holds
	 * the stream started by the latest play, null until then.
	 */
	class SoundInfo {
		String soundname;
		Integer channel;
		boolean loaded;
		Integer streamID;
		Integer volume;
	}
	private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 5;
	private static final int INVALID_STREAM_ID = -1;
	
	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized GaSoundManager getInstance() {
		if (_instance == null) {
			_instance = new GaSoundManager();
		}
		return _instance;
	}
	
	private GaSoundManager() {
		mMediaPlayer = new MediaPlayer();
		// Up to five effect streams at once, on the music audio stream; the listener below only
		// logs load results.
		mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT, AudioManager.STREAM_MUSIC, SOUND_QUALITY);
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				Log.i(TAG, "onLoadComplete status:"+status+", sampleId:"+sampleId);
			}
		});
	}
	
	/**
	 * Releases both players; only releaseFx builds a new pool, and no method here builds a new
	 * MediaPlayer.
	 */
	public void cleanup() {
		mMediaPlayer.release();
		mSoundPool.release();
	}
	
	/**
	 * start and length apply only to the files-directory fallback; an asset uses its descriptor's
	 * own offset and length. Returns -1 when neither source opens, BGM_STREAM_ID or -1 for music,
	 * and for an effect the sample ID, reused if the same name was bound before.
	 */
	public int bindSound(String soundname, long start, long length, boolean bBGM) {
		SoundInfo soundInfo = null;
		FileInputStream fis = null;
		AssetFileDescriptor afd = null;
		FileDescriptor fd = null;
		try {
			afd = GaApp._myActivity.getAssets().openFd(soundname);
			fd = afd.getFileDescriptor();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				fis = new FileInputStream(GaApp._myActivity.getFilesDir().getAbsolutePath() +"/"+ soundname);
				fd = fis.getFD();
			} catch (IOException e1) {
				e1.printStackTrace();
				return -1;
			}
		}
		
		// Assumed to succeed until prepare throws.
		int bgmID = BGM_STREAM_ID;
		if (bBGM) {
			Log.i(TAG, "bindSound bBGM");
			try {
				if (afd != null) {
					// Reset lets the single player take a new source even while an earlier track
					// is loaded or playing.
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(fd, afd.getStartOffset(), afd.getLength());
					mMediaPlayer.prepare();
				}
				else if (fis != null) {
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(fd, start, length);
					mMediaPlayer.prepare();
				}
			} catch (IOException e) {
				e.printStackTrace();
				bgmID = -1;
			}
		} else {
			// Match by name, so binding one file twice loads it once and both callers share its
			// sample ID.
			for(SoundInfo sound : mSoundInfo) {
				if(sound.soundname.equals(soundname)) {
					// already loaded: release the descriptor before returning
					try {
						if (afd != null) {
							afd.close();
						} else if (fis != null) {
							fis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					return sound.channel;
				}
			}

			soundInfo = new SoundInfo();
			soundInfo.soundname = soundname;
			soundInfo.loaded = false;
			soundInfo.volume = 0;
			if (afd != null) {
				// Priority 1; load returns the ID before decoding ends, and playing it too early
				// may produce no sound.
				soundInfo.channel = mSoundPool.load(fd, afd.getStartOffset(), afd.getLength(), 1);
			} else if (fis != null) {
				soundInfo.channel = mSoundPool.load(fd, start, length, 1);
			}
			mSoundInfo.add(soundInfo);
		}
		
		// Reached by both the music and the new-effect paths, so each descriptor opened above is
		// closed here.
		try {
			if (afd != null) {
				afd.close();
			} else if (fis != null) {
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(bBGM) {
			return bgmID;
		} else {
			// Never null here: the effect path either returned above or created this entry.
			return soundInfo.channel;
		}
	}
	
	/**
	 * For music the level is the system music volume fraction times volume, e.g. system 6 of 15
	 * with volume 0.5 gives 0.4 × 0.5 = 0.2. For effects each play starts a new stream and keeps
	 * only its ID, so stop and setVolume reach just the latest stream.
	 */
	public void play(int channel, float volume, boolean loop) {
		
		if(channel == BGM_STREAM_ID) {
			AudioManager am = (AudioManager)GaApp._myActivity.getSystemService(Context.AUDIO_SERVICE); 
			float streamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC); 
			streamVolume = (streamVolume / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)); 
			
			streamVolume = streamVolume*volume;
			if(mMediaPlayer.isPlaying()) {
				// A track already playing restarts from the beginning instead of continuing.
				mMediaPlayer.seekTo(0);
			}
			// Only a negative volume argument can make this negative.
			if(streamVolume < 0.0f) streamVolume = 0.0f;
			mMediaPlayer.setVolume(streamVolume, streamVolume); 
			mMediaPlayer.setLooping(loop);
			mMediaPlayer.start();
		} else {
			for(SoundInfo sound : mSoundInfo) {
				if(sound.channel.equals(channel)) {
					int nLoop = (loop)?(-1):(0); //0:재생 없음, -1:루프재생
					// Priority 0 and rate 1.0, normal speed.
					sound.streamID = mSoundPool.play(channel, volume, volume, 0/*priority*/, nLoop /*loop*/, SOUND_RATE);
				}
			}
		}
	}
	
	/**
	 * mBgmPaused is set only if music was really playing, so resume never starts a track that was
	 * stopped or never started.
	 */
	public void pause() {
		mSoundPool.autoPause();
		if(mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mBgmPaused = true;
		}
	}
	
	public void resume() {
		mSoundPool.autoResume();
		if(mBgmPaused) {
			mBgmPaused = false;
			int playPos = mMediaPlayer.getCurrentPosition();
			// seekTo takes milliseconds, so playback resumes slightly before the paused point.
			mMediaPlayer.seekTo(playPos-59);
			mMediaPlayer.start();
		}
	}
	
	/**
	 * Stopping music also clears mBgmPaused, so a later resume leaves it silent; a stopped
	 * MediaPlayer needs prepare before start works again.
	 */
	public void stop(int channel) {
		if(channel == BGM_STREAM_ID) {
			mMediaPlayer.stop();
			mBgmPaused = false;
			// prepared again, so that a later play starts it from the beginning
			try {
				mMediaPlayer.prepare();
			} catch (IOException | IllegalStateException e) {
				e.printStackTrace();
			}
		} else {
			for(SoundInfo sound : mSoundInfo) {
				if(sound.channel.equals(channel)) {
					// Null when the effect was bound but never played.
					if(sound.streamID != null) {
						mSoundPool.stop(sound.streamID);
					}
				}
			}
		}
	}
	
	/**
	 * Unlike play, the music level here is used as given, not scaled by the system volume.
	 */
	public void setVolume(int channel, float volume) {
		if(channel == BGM_STREAM_ID) {
			mMediaPlayer.setVolume(volume, volume);
		} else {
			for(SoundInfo sound : mSoundInfo) {
				if(sound.channel.equals(channel)) {
					if(sound.streamID != null) {
						mSoundPool.setVolume(sound.streamID, volume, volume);
					}
				}
			}
		}
	}
	
	/**
	 * Releasing the pool frees every loaded sample; the list is cleared so old handles match
	 * nothing, and the new pool uses the constructor's settings.
	 */
	public void releaseFx() {
		mSoundPool.release();
		
		mSoundInfo.clear();
		
		mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT, AudioManager.STREAM_MUSIC, SOUND_QUALITY);
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				Log.i(TAG, "onLoadComplete status:"+status+", sampleId:"+sampleId);
			}
		});
	}
}
