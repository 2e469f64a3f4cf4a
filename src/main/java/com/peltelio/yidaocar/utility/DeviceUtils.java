/*
 * Reports whether the device model string equals one specific model, ignoring case.
 */
package com.peltelio.yidaocar.utility;

import android.os.Build;

public class DeviceUtils {

	public static final String TAG = DeviceUtils.class.getSimpleName();

	public static boolean isHtcIncredibleS() {
		return "HTC Incredible S".equalsIgnoreCase(Build.MODEL);
	}

}
