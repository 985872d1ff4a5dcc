package com.fentaza.exercises;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

public class TimerUtil {
	
	/**
	 * Static, so every instance shares one lock reference. acquireScreen creates the lock once
	 * and reuses it, and releaseScreen acts on that lock.
	 */
	private static PowerManager 			_powermanager;
	private static PowerManager.WakeLock	_wakelock;
	
	public TimerUtil(Activity activity) {
	}
	

	/**
	 * Without screen off while is activity
	 */
	@SuppressWarnings("deprecation")
	public void acquireScreen(Context context) {
		_powermanager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK is deprecated, hence the suppression. ACQUIRE_CAUSES_WAKEUP turns the
		// screen on, and ON_AFTER_RELEASE keeps it on briefly after release.
		if (_wakelock == null) {
			_wakelock = _powermanager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "EXERCISE LOCK");
		}
		if (!_wakelock.isHeld()){
			_wakelock.acquire();
		}
	}
	
	/**
	 * release wake lock
	 */
	public void releaseScreen() {
		if(_wakelock != null){
			// Any error from release is swallowed, so this call never throws.
			try{
				if(_wakelock.isHeld()){
					_wakelock.release();
				}
			} catch(Throwable th) { }
		}   
	}
	
	
	
}
