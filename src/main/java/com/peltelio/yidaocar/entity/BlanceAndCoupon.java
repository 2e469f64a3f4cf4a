/*
 * Holds a user's name, thumbnail image URL, a count and a balance behind plain getters and
 * setters, with no checks or conversion.
 */
package com.peltelio.yidaocar.entity;


public class BlanceAndCoupon {

    private String user_name;
    private String thumbnail_image_url;
    private int number;
    /**
     * The balance is kept as text, so any arithmetic needs parsing by the caller; number is a
     * plain int defaulting to 0.
     */
    private String balance;


    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getThumbnail_image_url() {
        return thumbnail_image_url;
    }

    public void setThumbnail_image_url(String thumbnail_image_url) {
        this.thumbnail_image_url = thumbnail_image_url;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }


}
