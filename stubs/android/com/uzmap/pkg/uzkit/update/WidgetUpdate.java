/* Stand-in for the APICloud engine (com.uzmap.pkg, not served; only the com.uzmap files in the tree use it):
 * one widget package named in an update answer, to be unpacked into its update directory. */
package com.uzmap.pkg.uzkit.update;

import com.uzmap.pkg.uzcore.update.UpdateDirectory;

/**
 * The directory is fixed; the other fields are set freely.
 */
public class WidgetUpdate {

    public final UpdateDirectory directory;
    public int incNo;
    public String url;
    public boolean silent;
    public String extra;

    public WidgetUpdate(UpdateDirectory directory) {
        this.directory = directory;
    }
}
