/* Stand-in for the APICloud engine (com.uzmap.pkg, not served; only the com.uzmap files in the tree use it):
 * the bridge's helper, which calls module APIs for the page and sends scripts back to it. This host keeps no
 * cached results or values, so getResult and getValue find none. */
package com.uzmap.pkg.uzcore.uzmodule.jsbridge;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Serves the bridge module. invoke looks up a module by name on the same view, skips the bridge
 * itself, calls its apiName(UZModuleContext) method by reflection, and rethrows any exception the
 * callee throws. sendResult runs scripts on the main thread through a handler, and clean() removes
 * that handler's pending posts.
 */
class ModuleHelper {

    private final UZWebView webView;
    private final JsBridgeModule bridge;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    ModuleHelper(UZWebView webView, JsBridgeModule bridge) {
        this.webView = webView;
        this.bridge = bridge;
    }

    /** No result is cached for the page in this host. */
    ModuleValueResult getResult(int callbackId, String type) {
        return null;
    }

    /** No value is kept for the page in this host. */
    String getValue(int type) {
        return null;
    }

    /**
     * Calls the public method apiName(UZModuleContext) of the module bound under moduleName and returns what it
     * returns; null when no such module or method is bound.
     */
    Object invoke(String apiName, String moduleName, UZModuleContext context) {
        UZModule module = webView.getModule(moduleName);
        if (module == null || module == bridge || apiName == null) {
            return null;
        }
        try {
            Method method = module.getClass().getMethod(apiName, UZModuleContext.class);
            return method.invoke(module, context);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    /** Passes an activity result on to the other modules of the view. */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (UZModule module : webView.getModules()) {
            if (module != bridge) {
                module.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    void clean() {
        uiHandler.removeCallbacksAndMessages(null);
    }

    /** Runs a script in the page; from another thread it is posted to the main thread. */
    void sendResult(boolean isMainThread, final String script) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (webView.isDestroyed()) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, null);
                } else {
                    webView.loadUrl("javascript:" + script);
                }
            }
        };
        if (isMainThread) {
            run.run();
        } else {
            uiHandler.post(run);
        }
    }
}
