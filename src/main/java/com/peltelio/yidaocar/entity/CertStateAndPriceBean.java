/*
 * Pairs an integer certification state with a price kept as text.
 */
package com.peltelio.yidaocar.entity;


public class CertStateAndPriceBean {

    public int iscert;
    public String price;
}
