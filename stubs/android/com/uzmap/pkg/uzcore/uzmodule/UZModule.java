/* Stand-in for the APICloud engine (com.uzmap.pkg, not served; only the com.uzmap files in the tree use it):
 * the base of a module bound to a UZWebView. */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZEngine;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.UZWidgetInfo;

/**
 * Registers itself with its web view when constructed. clean() runs onClean at most once, and
 * valid() turns false after that or after the view's destroy.
 */
public abstract class UZModule {

    protected final UZWebView mWebView;
    protected final UZEngine mEngine;

    private String moduleName;
    private volatile boolean cleaned;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public UZModule(UZWebView webView) {
        this.mWebView = webView;
        this.mEngine = webView.getEngine();
        webView.addModule(this);
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleName() {
        return moduleName;
    }

    /** False once the module was cleaned or its web view destroyed. */
    public boolean valid() {
        return !cleaned && !mWebView.isDestroyed();
    }

    public void runOnUiThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            uiHandler.post(action);
        }
    }

    public UZWidgetInfo getWidgetInfo() {
        return mEngine.getWidgetInfo();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onClean() {
    }

    /** Called by the host when the web view goes away. */
    public final void clean() {
        if (!cleaned) {
            cleaned = true;
            onClean();
        }
    }
}
