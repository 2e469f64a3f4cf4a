package com.uzmap.pkg.uzcore.uzmodule.jsbridge;

import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;

/**
 * Result wrapper that lets the bridge hand back long, boolean or string values.
 */
public class ModuleValueResult extends ModuleResult {
	
	private static final ModuleValueResult EMPTY = new ModuleValueResult();

	public ModuleValueResult(long arg0) {
		super(arg0);
	}

	public ModuleValueResult(boolean arg0) {
		super(arg0);
	}

	public ModuleValueResult(String arg0) {
		super(arg0);
	}

	public ModuleValueResult() {
	}

}
