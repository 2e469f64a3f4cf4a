package com.peltelio.yidaocar.entity;

/**
 * 更新头像
 */
public class UpdateAvaBean {
    /**
     * The avatar URL; null until set or parsed.
     */
    private String thumbnail_image_url;
    /**
     * Upload reply: savepath is empty when the file was not stored; path is the value sent back
     * later as the picture field.
     */
    private String path;
    private String savepath;

    public void setThumbnail_image_url(String thumbnail_image_url) {
        this.thumbnail_image_url = thumbnail_image_url;
    }

    public String getThumbnail_image_url() {
        return thumbnail_image_url;
    }

    public String getPath() {
        return path;
    }

    public String getSavepath() {
        return savepath;
    }
}
