/*
 * Holds a sender or recipient with plain getters and setters. Being Serializable, it can pass
 * between screens in an Intent extra or Bundle.
 */
package com.peltelio.yidaocar.entity;

import java.io.Serializable;

/**
 * A courier sender or recipient. latLng is a "lat,lng" string; every field is null until set.
 */
public class PersonAddressBean implements Serializable {
    private String name;
    private String phone;
    private String city;
    private String address;
    /**
     * The getter and setter share this spelling. With no serialVersionUID declared, renaming or
     * adding a field changes the default stream identity, so copies serialized before the change
     * no longer read back.
     */
    private String detailaddresss;
    private String latLng;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetailaddresss() {
        return detailaddresss;
    }

    public void setDetailaddresss(String detailaddresss) {
        this.detailaddresss = detailaddresss;
    }

    public String getLatLng() {
        return latLng;
    }

    public void setLatLng(String latLng) {
        this.latLng = latLng;
    }
}
