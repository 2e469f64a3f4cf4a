/*
 * Turns an update-check JSON response into an UpdateInfo. The top-level status is always read. An
 * optional result object supplies flags, tip texts, source, time, a widget update list and a
 * launcher config. A null or unparseable response yields UpdateInfo.NONE. A response without a
 * result object yields an UpdateInfo with hasResult false and only its status set.
 */
package com.uzmap.pkg.uzkit.update;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.uzmap.pkg.uzcore.update.UpdateDirectory;

public class UpdateParser {

	public static JSONObject parseJson(String json) {
		// Null input returns null without attempting a parse; malformed text prints the stack
		// trace and also returns null.
		if (json != null) {
			try {
				return new JSONObject(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static UpdateInfo parseUpdate(String aosJson, UpdateDirectory updateDir) {
		JSONObject master = parseJson(aosJson);
		if (master == null) {
			return UpdateInfo.NONE;
		}
		int status = master.optInt("status");
		UpdateInfo info = new UpdateInfo(status);
		JSONObject result = master.optJSONObject("result");
		if (result == null) {
			info.hasResult = false;
			return info;
		}

		info.hasResult = true;
		// push defaults to true when the key is absent, while update and closed default to false.
		info.push = result.optBoolean("push", true);
		info.update = result.optBoolean("update");
		info.closed = result.optBoolean("closed");
		info.version = result.optString("version");
		// the server may send the literal string "null"
		String ct = result.optString("closeTip", "");
		// A missing closeTip gives an empty string, not the fixed fallback text; only the literal
		// "null" is replaced.
		info.closeTip = "null".equals(ct) ? "本应用该版本不再使用" : ct;
		String ut = result.optString("updateTip", "");
		info.updateTip = "null".equals(ut) ? "有新版本啦" : ut;

		info.source = result.optString("source");
		info.time = result.optString("time");
		// widgets and launcher are null when their keys are absent.
		info.widgets = parseWidgets(result, updateDir);
		info.launcher = parseLauncher(result);
		return info;
	}

	private static List<WidgetUpdate> parseWidgets(JSONObject master,
			UpdateDirectory updateDir) {
		if (master == null) {
			return null;
		}
		JSONArray widgets = master.optJSONArray("widgets");
		if (widgets == null) {
			return null;
		}
		int length = widgets.length();
		// Capacity is the array length, but non-object entries are skipped, so the list may be
		// shorter.
		ArrayList<WidgetUpdate> upLi = new ArrayList<WidgetUpdate>(length);
		for (int i = 0; i < length; i++) {
			JSONObject widget = widgets.optJSONObject(i);
			if (widget == null) {
				continue;
			}
			int incNo = widget.optInt("incNo");
			String url = widget.optString("url");
			int silent = widget.optInt("silent");
			String extra = widget.optString("extra");
			// Only a value of exactly 1 marks the update silent; 0, 2 or a missing key do not.
			boolean boSilent = (1 == silent) ? true : false;
			// Every WidgetUpdate in the list shares the same updateDir.
			WidgetUpdate update = new WidgetUpdate(updateDir);
			update.incNo = incNo;
			update.url = url;
			update.silent = boSilent;
			update.extra = extra;
			upLi.add(update);
		}
		return upLi;
	}

	public static LauncherConfig parseLauncher(JSONObject master) {
		if (master == null) {
			return null;
		}
		JSONObject launcher = master.optJSONObject("launcher");
		if (launcher == null) {
			return null;
		}
		boolean enabled = launcher.optBoolean("enabled");
		LauncherConfig config = new LauncherConfig(enabled);
		config.extra = launcher.opt("extra");
		config.interval = launcher.optInt("interval");
		// Unlike fromJson, localimg is not read here, so localImg stays null until setLocalImg is
		// called.
		config.img = launcher.optString("img");
		return config;
	}
}
