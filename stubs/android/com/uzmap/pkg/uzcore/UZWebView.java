/* Stand-in for the APICloud engine (com.uzmap.pkg, not served; only the com.uzmap files in the tree use it):
 * the web view of one window (or frame) of a widget; it carries the engine, the window and frame names and
 * parameters, and the modules bound to it. */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one view's engine, names and parameter strings, plus a module list that the UZModule
 * constructor fills through addModule. getModule returns the first module registered under a name.
 * getModules hands out a copy, which dispatchActivityResult and destroy iterate. destroy marks the
 * view destroyed, cleans every module, then empties the list before the WebView itself is
 * destroyed.
 */
public class UZWebView extends WebView {

    /** A parameter string handed to the page. */
    public static class Params {
        private final String content;

        public Params(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }

    private final UZEngine engine;
    private final String winName;
    private final String frameName;
    private Params widgetParams = new Params(null);
    private Params pageParams = new Params(null);
    private final List<UZModule> modules = new ArrayList<UZModule>();
    private boolean overridden;
    private boolean destroyed;

    /** frameName null: the view is a window; otherwise a frame in window winName. */
    public UZWebView(Context context, UZEngine engine, String winName, String frameName) {
        super(context);
        this.engine = engine;
        this.winName = winName;
        this.frameName = frameName;
    }

    public UZEngine getEngine() {
        return engine;
    }

    public void setWidgetParams(String content) {
        widgetParams = new Params(content);
    }

    public void setPageParams(String content) {
        pageParams = new Params(content);
    }

    public Params getWidgetParams() {
        return widgetParams;
    }

    public Params getPageParams() {
        return pageParams;
    }

    /** The page asked to handle the back key itself. */
    public void onOverride() {
        overridden = true;
    }

    public boolean isOverridden() {
        return overridden;
    }

    public String getWinName() {
        return winName;
    }

    public boolean isFrame() {
        return frameName != null;
    }

    public String getFrameName() {
        return frameName;
    }

    /** Width of the window the view is shown in (the screen's while not laid out). */
    public int getWinWidth() {
        View root = getRootView();
        return root != null && root.getWidth() > 0 ? root.getWidth() : DisplayInfo.get().screenWidth;
    }

    public int getWinHeight() {
        View root = getRootView();
        return root != null && root.getHeight() > 0 ? root.getHeight() : DisplayInfo.get().screenHeight;
    }

    /** Size of this view (the window's while not laid out). */
    public int getFrameWidth() {
        return getWidth() > 0 ? getWidth() : getWinWidth();
    }

    public int getFrameHeight() {
        return getHeight() > 0 ? getHeight() : getWinHeight();
    }

    // ---- the host's part: modules bound to this view ----

    public void addModule(UZModule module) {
        modules.add(module);
    }

    /** The bound module set up under this name, or null. */
    public UZModule getModule(String moduleName) {
        for (UZModule module : modules) {
            if (moduleName != null && moduleName.equals(module.getModuleName())) {
                return module;
            }
        }
        return null;
    }

    public List<UZModule> getModules() {
        return new ArrayList<UZModule>(modules);
    }

    /** The hosting activity passes its results on to the modules. */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (UZModule module : getModules()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        for (UZModule module : getModules()) {
            module.clean();
        }
        modules.clear();
        super.destroy();
    }
}
