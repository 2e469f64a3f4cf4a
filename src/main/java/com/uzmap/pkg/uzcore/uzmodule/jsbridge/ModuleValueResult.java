/*
 * Wraps a long, boolean, string or no value as a ModuleResult, which G quotes before returning it
 * to JavaScript.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsbridge;

import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;

public class ModuleValueResult extends ModuleResult {
	
	private static final ModuleValueResult EMPTY = new ModuleValueResult();

	public ModuleValueResult(long value) {
		super(value);
	}

	public ModuleValueResult(boolean value) {
		super(value);
	}

	public ModuleValueResult(String value) {
		super(value);
	}

	public ModuleValueResult() {
	}

}
