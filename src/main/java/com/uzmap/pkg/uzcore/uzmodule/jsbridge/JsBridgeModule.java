/*
 * Exposes a set of methods to page JavaScript through the WebView bridge, each a thin entry point
 * that hands the real work to one ModuleHelper built in the constructor. G, E, ES and A route
 * calls and value lookups through the helper. R, ovrri and AA act directly on the web view and
 * engine, with AA returning a JSON snapshot of device, app, window and path details. Lifecycle
 * events such as activity results, cleanup and result delivery are also forwarded to the same
 * helper, so it owns all per-page bridge state.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsbridge;

import android.content.Intent;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.uzmap.pkg.uzapp.UZFileSystem;
import com.uzmap.pkg.uzcore.DisplayInfo;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.constants.ModuleNames;
import com.uzmap.pkg.uzcore.external.JsonObjectBuilder;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class JsBridgeModule extends UZModule
{
	public static final String moduleName = ModuleNames.BRIDGE_MODULE;

	/**
	 * Fixed text appended after the caller's message in every alert raised by R.
	 */
	static String messageSuffix = "模块未绑定\n如果您使用了apploader进行调试，请在网站控制台绑定后编译正式版使用；\n如果您使用了自定义loader进行调试，请绑定模块后重新编译自定义loader即可";

	/**
	 * Filled on the first AA call and reused afterwards; null means not yet computed.
	 */
	String cachedRootDir = null;

	private ModuleHelper moduleHelper;

	public JsBridgeModule(UZWebView webView) {
		super(webView);
		setModuleName(moduleName);
		// One helper per module instance; every bridge call, onActivityResult, onClean and
		// sendResult go through this same object.
		moduleHelper = new ModuleHelper(webView, this);
	}

	@JavascriptInterface
	public String G(int cb, String type) {
		// Looks up a result by callback id and type; returns it quoted, or null to JavaScript when
		// the helper has none.
		ModuleValueResult result = moduleHelper.getResult(cb, type);
		if (result != null) {
			return result.quote();
		}
		return null;
	}

	@JavascriptInterface
	public String E(String apiName, String module,
			String defVal) {
		// defVal is wrapped in a context bound to this web view; only a ModuleResult is quoted and
		// returned, so any other return type, or null, reaches JavaScript as null.
		UZModuleContext context = new UZModuleContext(defVal, mWebView);
		Object result = moduleHelper.invoke(apiName, module, context);
		if (result == null || !(result instanceof ModuleResult)) {
			return null;
		}
		return ((ModuleResult) result).quote();
	}

	@JavascriptInterface
	public String ES(String callback, String defVal) {
		// Empty string is returned both when the module is no longer valid and when the invocation
		// yields null.
		if (!valid()) {
			return "";
		}
		Object result = moduleHelper.invoke(callback, defVal, null);
		return result == null ? "" : result.toString();
	}

	@JavascriptInterface
	public void R(final String msg) {
		// Bridge methods run off the UI thread, so the alert is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mEngine.showAlert(msg + messageSuffix);
			}
		});
	}

	@JavascriptInterface
	public void ovrri() {
		if (valid()) {
			mWebView.onOverride();
		}
	}

	@JavascriptInterface
	public String A(int type) {
		return moduleHelper.getValue(type);
	}

	@JavascriptInterface
	public String AA() {
		JsonObjectBuilder jso = new JsonObjectBuilder();

		jso.put("version", UZCoreUtil.getUzVersion());
		jso.put("systemType", "android");
		jso.put("systemVersion", android.os.Build.VERSION.RELEASE);
		jso.put("deviceId", UZCoreUtil.getDeviceId());
		jso.put("deviceModel", android.os.Build.DEVICE);
		jso.put("deviceName", android.os.Build.MANUFACTURER);
		jso.put("connectionType", mEngine.getConnectionType());

		jso.put("wgtParam", mWebView.getWidgetParams().getContent());
		jso.put("pageParam", mWebView.getPageParams().getContent());
		jso.put("appParam", mEngine.getAppParam());

		jso.put("wgtRootDir", getWidgetInfo().widgetPath());
		jso.put("winName", mWebView.getWinName());
		// Pages that are not frames report an empty frameName.
		jso.put("frameName", !mWebView.isFrame() ? "" : mWebView.getFrameName());
		jso.put("winWidth", mWebView.getWinWidth());
		jso.put("winHeight", mWebView.getWinHeight());
		jso.put("frameWidth", mWebView.getFrameWidth());
		jso.put("frameHeight", mWebView.getFrameHeight());
		jso.put("appId", getWidgetInfo().id);
		jso.put("appName", UZCoreUtil.getAppName());
		jso.put("appVersion", UZCoreUtil.getAppVersionName());
		jso.put("wgtLoaderDir", UZFileSystem.get().getWidgetLoadPath());
		jso.put("screenWidth", DisplayInfo.get().screenWidth);
		jso.put("screenHeight", DisplayInfo.get().screenHeight);
		if (cachedRootDir == null) {
			// drop the trailing path separator
			cachedRootDir = UZFileSystem.get().getWidgetRootPath(getWidgetInfo().id);
			// Assumes the root path is non-empty and ends in one separator: "/data/w/A1/" becomes
			// "/data/w/A1"; an empty string would make substring throw.
			cachedRootDir = cachedRootDir.substring(0,
					cachedRootDir.length() - 1);
		}
		jso.put("fsDir", cachedRootDir);
		// fsDir and cacheDir share the same trimmed root path.
		jso.put("cacheDir", cachedRootDir);
		jso.put("operator", mEngine.getOperator());
		// deviceToken carries the same value as deviceId.
		jso.put("deviceToken", UZCoreUtil.getDeviceId());
		jso.put("fingerPrint", Build.FINGERPRINT);
		return jso.toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		moduleHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Package-level view of valid() for callers outside the UZModule hierarchy.
	 */
	boolean isAvailable() {
		return valid();
	}

	@Override
	protected void onClean() {
		moduleHelper.clean();
	}

	public void sendResult(boolean isMainThread, String arguments) {
		moduleHelper.sendResult(isMainThread, arguments);
	}
}
