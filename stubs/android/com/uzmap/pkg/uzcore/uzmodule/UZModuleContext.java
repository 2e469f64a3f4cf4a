/* Stand-in for the APICloud engine (com.uzmap.pkg, not served; only the com.uzmap files in the tree use it):
 * one call from a page into a module: its argument string and the web view it came from. */
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.UZWebView;

/**
 * An immutable pair of the argument string and the web view it came from.
 */
public class UZModuleContext {

    private final String argument;
    private final UZWebView webView;

    public UZModuleContext(String argument, UZWebView webView) {
        this.argument = argument;
        this.webView = webView;
    }

    public String getArgument() {
        return argument;
    }

    public UZWebView getWebView() {
        return webView;
    }
}
