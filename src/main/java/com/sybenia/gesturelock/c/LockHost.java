package com.sybenia.gesturelock.c;

import android.content.Intent;

/**
 * Interface between the screen lock service and the lock screen overlay.
 */
public interface LockHost {
	/**
	 * Removes the lock screen overlay.
	 * 
	 * @param stopService
	 *            Whether the owning service should be stopped afterwards.
	 */
	public void unlock(boolean stopService);

	/**
	 * Handles an intent sent to the screen lock service, showing the lock
	 * screen if it is enabled or being previewed.
	 * 
	 * @param intent
	 *            The intent to handle.
	 */
	public void handleIntent(Intent intent);
}
