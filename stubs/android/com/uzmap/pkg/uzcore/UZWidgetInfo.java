/* Stand-in for the APICloud engine (com.uzmap.pkg, not served; only the com.uzmap files in the tree use it):
 * the widget (web app) an engine runs: its id and the folder its pages are loaded from. */
package com.uzmap.pkg.uzcore;

/**
 * An immutable pair; widgetPath() returns the constructor value.
 */
public class UZWidgetInfo {

    public final String id;
    private final String widgetPath;

    public UZWidgetInfo(String id, String widgetPath) {
        this.id = id;
        this.widgetPath = widgetPath;
    }

    public String widgetPath() {
        return widgetPath;
    }
}
