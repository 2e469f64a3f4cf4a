/*
 * String helpers for message serial numbers, file names and sizes, MIME types and splitting
 * comma-separated lists.
 */
package com.peltelio.yidaocar.utility;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 字符串与文件名工具
 */
public class StringUtils {

    private static int serial = 0;

    /** 消息序号：UID + 毫秒时间 + 自增序号 */
    public static synchronized String generateSerialNum(long uid) {
        // The counter cycles 1..999 and then 0; the method is synchronized, so two concurrent
        // calls never read the same serial.
        serial = (serial + 1) % 1000;
        // Example: uid 12 and serial 7 give 12, then the millisecond time, then 007, joined with
        // no separator.
        return uid + "" + System.currentTimeMillis() + String.format("%03d", serial);
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static long getFileSize(String path) {
        // File.length() returns 0 for a file that does not exist.
        return new File(path).length();
    }

    /** type 1 为图片，扩展名未知时按 image/jpeg 处理 */
    public static String getMimeType(String path, int type) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        // The extension is lowercased before lookup; a missing or unknown extension falls back to
        // a type chosen by the type argument.
        String mime = TextUtils.isEmpty(ext) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        if (mime == null) {
            mime = type == 1 ? "image/jpeg" : "application/octet-stream";
        }
        return mime;
    }

    /** 逗号分隔的串（如UID串） → 列表 */
    public static List<String> toList(String csv) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(csv)) {
            // Blank items are dropped and each kept item is trimmed: " a, ,b " gives [a, b].
            for (String item : Arrays.asList(csv.split(","))) {
                if (!TextUtils.isEmpty(item.trim())) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }
}
