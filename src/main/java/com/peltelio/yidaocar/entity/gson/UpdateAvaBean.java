package com.peltelio.yidaocar.entity.gson;

/**
 * 更新头像
 */
public class UpdateAvaBean {
    /**
     * This holds only the avatar URL, and it is null until set or parsed.
     */
    private String thumbnail_image_url;

    public void setThumbnail_image_url(String thumbnail_image_url) {
        this.thumbnail_image_url = thumbnail_image_url;
    }

    public String getThumbnail_image_url() {
        return thumbnail_image_url;
    }
}
