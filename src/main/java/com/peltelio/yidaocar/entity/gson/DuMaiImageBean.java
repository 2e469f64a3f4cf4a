/*
 * Holds an uploaded picture's full image address and thumbnail address, set and read through plain
 * accessors that store values unchanged with no checks.
 */
package com.peltelio.yidaocar.entity.gson;

/**
 * 都脉图片上传
 */
public class DuMaiImageBean {
    //图片地址
    private String img_url;
    //缩略图地址
    private String thumb_img_url;

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getThumb_img_url() {
        return thumb_img_url;
    }

    public void setThumb_img_url(String thumb_img_url) {
        this.thumb_img_url = thumb_img_url;
    }
}
