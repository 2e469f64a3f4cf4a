/*
 * Holds a city's name and its pinyin spelling, plus public sortLetters and sortToken fields for
 * sorting, and is Serializable.
 */
package com.peltelio.yidaocar.entity;

import java.io.Serializable;

public class City implements Serializable{

	private String city_name;

	private String pinYinName;

	public String sortLetters;

	/**
	 * Created with each City, so sortToken is non-null unless reassigned; its type must itself be
	 * serializable for a City to serialize.
	 */
	public SortToken sortToken = new SortToken();

	public City() {}

	public City(String city_name , String pinYinName ){
		this.city_name=city_name;
		this.pinYinName=pinYinName;

	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getPinYinName() {
		return pinYinName;
	}

	public void setPinYinName(String pinYinName) {
		this.pinYinName = pinYinName;
	}
}
