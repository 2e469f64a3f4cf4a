/*
 * Holds an image address and a thumbnail address, with plain accessors that store and return each
 * value unchanged, with no checks.
 */
package com.peltelio.yidaocar.entity.gson;

/**
 * 活动发布数据信息
 */
public class UpdateImageBean {
    private String img_url;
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
