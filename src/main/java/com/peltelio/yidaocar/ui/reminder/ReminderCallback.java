/*
 * Single-method callback that hands a caller one boolean connected result.
 */
package com.peltelio.yidaocar.ui.reminder;

public interface ReminderCallback {
	void onResult(boolean connected);
}
