/*
 * Holds launcher image settings from an update response. A config is built by fromJson or
 * UpdateParser.parseLauncher and written back by toJson under the same keys. isSameAs and
 * isImgChanged let callers detect changes between stored and fresh configs. getImgForDensity
 * derives a screen-specific image name.
 */
package com.uzmap.pkg.uzkit.update;

import android.content.Context;

import org.json.JSONObject;

import com.uzmap.pkg.common.util.TextHelper;

public class LauncherConfig {

	public boolean enabled;
	public Object extra;
	public String img;
	public int interval;
	public String localImg;

	LauncherConfig(boolean enabled) {
		this.enabled = enabled;
	}

	public void setLocalImg(String localImg) {
		this.localImg = localImg;
	}

	public boolean isSameAs(LauncherConfig config) {
		if (config != null) {
			// img and extra must both be non-null and equal, so two configs with null img never
			// match; localImg is not compared.
			boolean sameImg = img != null && img.equals(config.img);
			boolean sameExtra = extra != null && extra.equals(config.extra);
			boolean sameInterval = interval == config.interval;
			boolean sameEnabled = enabled == config.enabled;
			return sameImg && sameExtra && sameInterval && sameEnabled;
		}
		return false;
	}

	public boolean isImgChanged(String img) {
		// False when this config has no img; otherwise true for any different value, including a
		// null argument.
		return this.img != null && !this.img.equals(img);
	}

	/** Inserts a resolution tag matching the screen density before the file extension. */
	public String getImgForDensity(Context context) {
		if (TextHelper.isEmpty(img)) {
			return null;
		}
		String rImg = img;
		int lIndex = img.lastIndexOf(".");
		// lIndex > 0 leaves names with no dot or only a leading dot unchanged; "splash.png" at 320
		// dpi becomes "splash.720x1280.png".
		if (lIndex > 0) {
			float density = context.getResources().getDisplayMetrics().densityDpi;
			String flag;
			// Exact 240, 320 and 480 dpi get their own tag; below 240 and unlisted values in
			// between (e.g. 400) fall back to 480x800, above 480 to 1080x1920.
			if (density == 240.0f) {
				flag = "480x800";
			} else if (density == 320.0f) {
				flag = "720x1280";
			} else if (density == 480.0f) {
				flag = "1080x1920";
			} else if (density < 240.0f) {
				flag = "480x800";
			} else if (density > 480.0f) {
				flag = "1080x1920";
			} else {
				flag = "480x800";
			}

			String pre = img.substring(0, lIndex);
			String suf = img.substring(lIndex + 1);
			rImg = pre + "." + flag + "." + suf;
		}
		return rImg;
	}
	public static LauncherConfig fromJson(String json) {
		try {
			JSONObject jso = new JSONObject(json);
			// Missing keys take the opt defaults (false, 0, empty string); malformed JSON makes
			// the method return null.
			LauncherConfig config = new LauncherConfig(jso.optBoolean("enabled"));
			config.extra = jso.opt("extra");
			config.img = jso.optString("img");
			config.interval = jso.optInt("interval");
			config.localImg = jso.optString("localimg");
			return config;
		} catch (Exception e) {}
		return null;
	}

	public String toJson() {
		JSONObject jso = new JSONObject();
		try {
			jso.put("enabled", enabled);
			// Putting a null value removes the key, so null extra, img or localImg are omitted
			// from the output.
			jso.put("extra", extra);
			jso.put("img", img);
			jso.put("interval", interval);
			jso.put("localimg", localImg);
		} catch (Exception e) {}
		return jso.toString();
	}
}
