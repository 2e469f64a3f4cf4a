/* Stand-in for the APICloud engine (com.uzmap.pkg, not served; only the com.uzmap files in the tree use it):
 * names modules are bound under. */
package com.uzmap.pkg.uzcore.constants;

/**
 * A constant holder that cannot be instantiated.
 */
public final class ModuleNames {

    public static final String BRIDGE_MODULE = "jsBridge";

    private ModuleNames() {
    }
}
