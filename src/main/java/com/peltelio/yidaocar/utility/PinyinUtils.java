/*
 * Builds an uppercase abbreviation from the first pinyin letter of each Chinese character.
 */
package com.peltelio.yidaocar.utility;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 拼音字母的缩写
 */
public class PinyinUtils {

    /**
     * 拿给入的字符拼音缩写
     */
    public static String getPinyinInitials(String str) {
        String convert = "";
        // Characters without pinyin, such as letters and digits, are kept as they are, so 北京a1
        // gives BJA1; for a character with several readings the first is used.
        for (int j = 0; j < str.length(); j++) {
            char word = str.charAt(j);
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
            if (pinyinArray != null) {
                convert += pinyinArray[0].charAt(0);
            } else {
                convert += word;
            }
        }
        return convert.toUpperCase();

    }
}
