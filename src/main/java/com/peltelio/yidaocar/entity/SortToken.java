/*
 * Three search strings, each starting empty rather than null, so reading one never yields null
 * until null is assigned.
 */
package com.peltelio.yidaocar.entity;

public class SortToken {
	/**
	 * 简拼
	 */
	public String simpleSpell = "";
	/**
	 * 全拼
	 */
	public String wholeSpell = "";
	/**
	 * 中文
	 */
	public String chName = "";

}
