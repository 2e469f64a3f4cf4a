/* Stand-in for the APICloud engine (com.uzmap.pkg, not served; only the com.uzmap files in the tree use it):
 * the folder widget updates are unpacked into. */
package com.uzmap.pkg.uzcore.update;

import java.io.File;

/**
 * Holds one fixed root folder.
 */
public class UpdateDirectory {

    public final File root;

    public UpdateDirectory(File root) {
        this.root = root;
    }
}
