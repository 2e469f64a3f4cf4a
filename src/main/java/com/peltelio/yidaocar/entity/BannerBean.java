package com.peltelio.yidaocar.entity;

/**
 * Element of BannerList. The app reads no field of it, so it declares none.
 */
public class BannerBean {
}
