package com.peltelio.yidaocar.entity;

/**
 * Element of BannerList. No member is read anywhere yet.
 */
public class BannerBean {
}
