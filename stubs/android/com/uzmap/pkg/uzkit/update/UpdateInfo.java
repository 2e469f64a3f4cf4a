/* Stand-in for the APICloud engine (com.uzmap.pkg, not served; only the com.uzmap files in the tree use it):
 * a parsed widget-update answer (see UpdateParser). */
package com.uzmap.pkg.uzkit.update;

import java.util.List;

/**
 * Public mutable fields; only status is fixed, and it is -1 in NONE.
 */
public class UpdateInfo {

    /** No answer could be read. */
    public static final UpdateInfo NONE = new UpdateInfo(-1);

    public final int status;
    public boolean hasResult;
    public boolean push;
    public boolean update;
    public boolean closed;
    public String version;
    public String closeTip;
    public String updateTip;
    public String source;
    public String time;
    public List<WidgetUpdate> widgets;
    public LauncherConfig launcher;

    public UpdateInfo(int status) {
        this.status = status;
    }
}
