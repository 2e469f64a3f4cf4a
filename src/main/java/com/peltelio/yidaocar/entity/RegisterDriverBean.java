/*
 * Collects the strings a driver registration carries: name, cardid, the paired jia_face/jia_back
 * and driver_face/driver_back fields, drivercard, driverlicense, cardfontpic/cardbackpic, and car
 * name, number and short form. Each field is private with a plain getter and setter and starts at
 * null. Nothing here checks, converts or links the values, so any combination can be set.
 */
package com.peltelio.yidaocar.entity;

public class RegisterDriverBean {
	private String cardid;
	private String jia_face;
	private String jia_back;
	private String driver_face;
	private String driver_back;
	private String drivercard;
	private String driverlicense;
	private String name;

	/**
	 * cardfontpic and cardbackpic are stored apart from the jia_ and driver_ pairs above; setting
	 * one pair leaves the others unchanged.
	 */
	private String cardfontpic;
	private String cardbackpic;
	/**
	 * Car fields are free strings with no format enforced here.
	 */
	private String carName;
	private String carNum;
	private String carShort;
	
	/**
	 * Accessors below only read or write their field.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCardid() {
		return cardid;
	}

	public void setCardid(String cardid) {
		this.cardid = cardid;
	}

	public String getJia_face() {
		return jia_face;
	}

	public void setJia_face(String jia_face) {
		this.jia_face = jia_face;
	}

	public String getJia_back() {
		return jia_back;
	}

	public void setJia_back(String jia_back) {
		this.jia_back = jia_back;
	}

	public String getDriver_face() {
		return driver_face;
	}

	public void setDriver_face(String driver_face) {
		this.driver_face = driver_face;
	}

	public String getDriver_back() {
		return driver_back;
	}

	public void setDriver_back(String driver_back) {
		this.driver_back = driver_back;
	}

	public String getDrivercard() {
		return drivercard;
	}

	public void setDrivercard(String drivercard) {
		this.drivercard = drivercard;
	}

	public String getDriverlicense() {
		return driverlicense;
	}

	public void setDriverlicense(String driverlicense) {
		this.driverlicense = driverlicense;
	}

	public String getCardfontpic() {
		return cardfontpic;
	}

	public void setCardfontpic(String cardfontpic) {
		this.cardfontpic = cardfontpic;
	}

	public String getCardbackpic() {
		return cardbackpic;
	}

	public void setCardbackpic(String cardbackpic) {
		this.cardbackpic = cardbackpic;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public String getCarShort() {
		return carShort;
	}

	public void setCarShort(String carShort) {
		this.carShort = carShort;
	}
	
	
}
