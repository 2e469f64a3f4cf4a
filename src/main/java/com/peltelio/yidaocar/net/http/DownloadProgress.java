/*
 * Carries one progress report; filePath stays null from the constructor until RequestManager's
 * FileProgress fills it.
 */
package com.peltelio.yidaocar.net.http;

/**
 * 下载进度
 */
public class DownloadProgress {
    public String tag;
    /** 0-100 */
    public int progress;
    /** 下载文件的保存路径 */
    public String filePath;

    public DownloadProgress(String tag, int progress) {
        this.tag = tag;
        this.progress = progress;
    }
}
