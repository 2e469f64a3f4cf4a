/*
 * Filled by AreaDbHelper.getPlaceByCode: provinceID is the code truncated to XX0000 and areaID is
 * the code itself, so 110105 yields 110000 and 110105. An empty cityName or areaName means the
 * code stops at the level above, while a null name means the code was not in the data.
 */
package com.peltelio.yidaocar.entity;

import java.io.Serializable;

/**
 * A picked province, city and area. The IDs are the numbers of the six-digit area codes.
 */
public class SearchComPlaceResult implements Serializable {
    private int provinceID;
    private int areaID;
    private String provinceName;
    private String cityName;
    private String areaName;

    public int getProvinceID() {
        return provinceID;
    }

    public int getAreaID() {
        return areaID;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setProvinceID(int provinceID) {
        this.provinceID = provinceID;
    }

    public void setAreaID(int areaID) {
        this.areaID = areaID;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
