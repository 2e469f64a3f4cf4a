/*
 * Gives list items a string key and a long time to index them by.
 */
package com.peltelio.yidaocar.entity;

public interface Indexable {
	public String getKey();

	public long getTime();
}
