/* Stand-in for the APICloud engine (com.uzmap.pkg, not served; only the com.uzmap files in the tree use it):
 * a value a module hands back to the page, written as a JavaScript literal by quote(). */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

/**
 * Holds one long, boolean or String value; quote() escapes strings through JSONObject.quote.
 */
public class ModuleResult {

    private final Object value;

    public ModuleResult() {
        this.value = null;
    }

    public ModuleResult(long value) {
        this.value = value;
    }

    public ModuleResult(boolean value) {
        this.value = value;
    }

    public ModuleResult(String value) {
        this.value = value;
    }

    /** The value as a JavaScript literal: a quoted string, a number, true/false, or null when empty. */
    public String quote() {
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        return String.valueOf(value);
    }
}
