/*
 * Plays a short tick through a SoundPool on the music stream. setTickEnabled(true) must come
 * before verifySoundPool, which builds the pool once and starts loading the tick asynchronously.
 * playTick stays silent until the load listener sets _tickLoaded. releaseSoundPool frees the pool
 * and clears the field, so a later verifySoundPool can build a new one.
 */
package com.fentaza.exercises;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.fentaza.fentaza_exercises_lib.R;

public class SoundUtil {
	private SoundPool 	_sp = null;
	private int 		_soundTickID;
	private boolean 	_tickEnabled = false;
	private boolean 	_tickLoaded = false;
	
	public SoundUtil(Activity activity) {
		AudioManager mgr = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
		// Makes the hardware volume keys adjust the music stream that the tick plays on.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	public boolean isTickEnabled() {
		return _tickEnabled;
	}
	
	public void setTickEnabled(boolean bState) {
		_tickEnabled = bState;
	}
	
	public boolean isTickLoaded() {
		return _tickLoaded;
	}
	
	public void verifySoundPool(Context context){
		if (_sp == null && _tickEnabled) {
			_sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			_sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					_tickLoaded = true;
				}
			});
			_soundTickID = _sp.load(context, R.raw.tick, 1);
		}
	}
	
	public void playTick(){
		if (_tickEnabled && _tickLoaded && _sp != null) {
			// Plays at 0.7 volume on both channels with priority 1, no loop and normal rate.
			_sp.play(_soundTickID, 0.7f, 0.7f, 1, 0, 1.0f);
		}
	}
	
	public void releaseSoundPool(){
		if (_sp != null){
			_sp.release();
			_sp = null;
		}
	}
}
