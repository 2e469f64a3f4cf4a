/*
 * Wraps one partial wake lock, with an optional timed release posted to the main looper.
 * initialize must run before acquire or release do anything. acquire cancels any pending timed
 * release, so a later plain acquire holds until release.
 */
package com.uzmap.pkg.uzsocket.wakelock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

public class WakeLockManager {

	private PowerManager.WakeLock wakeLock;

	private Handler handler = null;

	public WakeLockManager() {
		handler = new Handler(Looper.getMainLooper());
	}

	public void initialize(Context context) {
		wakeLock = ((PowerManager) context
				.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "APICloud-UPNS");
		// Not reference counted, so one release frees the lock however many acquires came before.
		wakeLock.setReferenceCounted(false);
	}

	public boolean isHeld() {
		return (wakeLock == null) ? false : wakeLock.isHeld();
	}

	public void acquire() {
		try {
			handler.removeCallbacks(releaseTask);
			// Before initialize this throws NullPointerException, which is caught and printed.
			wakeLock.acquire();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * acquireFor(5000) holds for five seconds unless acquire or release runs first.
	 */
	public void acquireFor(long delay) {
		acquire();
		handler.postDelayed(releaseTask, delay);
	}

	public void release() {
		handler.removeCallbacks(releaseTask);
		if (isHeld()) {
			try {
				wakeLock.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void finalize() {
		release();
	}

	class ReleaseTask implements Runnable {

		@Override
		public void run() {
			release();
		}

	}

	private Runnable releaseTask = new ReleaseTask();

}
