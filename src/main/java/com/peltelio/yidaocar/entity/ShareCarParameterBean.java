/*
 * Carries two flags, issame and ispin, as strings with plain getters and setters; nothing here
 * limits their values.
 */
package com.peltelio.yidaocar.entity;

public class ShareCarParameterBean {
	private String issame;
	private String ispin;
	public String getIssame() {
		return issame;
	}
	public void setIssame(String issame) {
		this.issame = issame;
	}
	public String getIspin() {
		return ispin;
	}
	public void setIspin(String ispin) {
		this.ispin = ispin;
	}
	
}
