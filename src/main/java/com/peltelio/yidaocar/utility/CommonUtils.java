/*
 * Static helpers for input checks, password hashing, dp conversion, region-code tests and user
 * messages. showMessage and checkNetworkAvailable need AppState.context and route their text
 * through showToast, which inflates a custom layout into one shared Toast.
 */
package com.peltelio.yidaocar.utility;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.system.NetworkUtils;

import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共辅助类
 */
public class CommonUtils {

    private static final String TAG = CommonUtils.class.getSimpleName();
    /**
     * Created on the first showToast call with that call's context, then reused.
     */
    private static Toast toast;

    /**
     * 过滤特殊字符文字
     */
    public static String sanitizeText(String charSequence) {
        String wordNumAndPunc = "";
        try {
            // Matches only when the whole text is made of digits, ASCII letters, CJK characters,
            // spaces, newlines and the listed punctuation, at any length.
            Pattern pattern = Pattern.compile("^[0-9A-Za-z\u4e00-\u9fa5 \n" +
                    " ，。！？（）：；“”‘’《》#*@、.]{0," +
                    "}");
            Matcher matcher = pattern.matcher(charSequence);

            // Text containing any other character is not filtered but replaced as a whole by
            // wordNumAndPunc; a null input makes matcher throw, which is caught with the same
            // result.
            if (matcher.matches()) {
                return charSequence;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordNumAndPunc;
    }

    public static boolean isPhoneNumber(String phone) {
        boolean result = false;
        // Accepts exactly 11 digits that start with 1 and whose second digit is 0, 3, 4, 5, 7 or
        // 8; 13800000000 passes and 12800000000 fails.
        if (!TextUtils.isEmpty(phone) && phone.matches("^1[034578][0-9]{9}$")) {
            result = true;
        }
        return result;
    }

    public static boolean isAlphanumeric(String s) {
        boolean result = false;
        // True only for 6 to 20 ASCII letters or digits; the isEmpty check also rejects null.
        if (!TextUtils.isEmpty(s) && s.length() >= 6 && s.length() <= 20 && s.matches("^[0-9a-zA-Z]*$")) {
            result = true;
        }
        return result;
    }

    /**
     * 本地只保存密码摘要，不保存明文：以账号为盐的 SHA-256（十六进制）
     */
    public static String hashPassword(String account, String pwd) {
        try {
            // Account and password are joined with a colon before hashing, so the same password
            // under two accounts gives two different digests.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((account + ":" + pwd).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The 32 digest bytes become 64 lowercase hex characters; %02x prints a negative
                // byte such as -1 as ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // A missing algorithm or encoding surfaces as an unchecked exception and never as a
            // null result.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 判断被点击的地区编号是否是台湾省、香港特别行政区、澳门特别行政区
     */
    public static boolean isSpecialRegion(int adcode) {
        boolean result = false;
        // Only exact equality with one of the three codes counts, and the loop checks every entry
        // without stopping early.
        int[] regionArr = new int[]{710000, 810000, 820000};
        for (int i = 0; i < regionArr.length; i++) {
            if (adcode == regionArr[i]) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 判断被点击的地区编号是否是北京市、天津市、上海市、重庆市
     */
    public static boolean isMunicipality(int adcode) {
        boolean result = false;
        // Same exact-match test as isSpecialRegion, over four codes.
        int[] regionArr = new int[]{110000, 120000, 310000, 500000};
        for (int i = 0; i < regionArr.length; i++) {
            if (adcode == regionArr[i]) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 显示提示框
     *
     * @param message 要显示的消息
     */
    public static void showMessage(String message) {
        // With no application context, the message is dropped without notice.
        if(AppState.context != null) {
            showToast(AppState.context, 0, message, Toast.LENGTH_SHORT);
        }
    }
    /**
     * Returns true only when a context exists and the network is up; when the network is down it
     * also shows the offline toast.
     */
    public static boolean checkNetworkAvailable(){
        boolean result = false;
        if(AppState.context != null) {
            if (!NetworkUtils.isNetworkAvailable()) {
                String tips=AppState.context.getString(R.string.str_network_off) ;
                CommonUtils.showToast(AppState.context, 0, tips, Toast.LENGTH_SHORT);
            } else {
                result=true;
            }
        }
        return result;
    }
    /**
     * 显示提示框
     *
     * @param context    上下文
     * @param resId      要显示在前面的图标
     * @param text       消息文字内容
     * @param duration   显示时长
     */
    private static void showToast(Context context, int resId, CharSequence text, int duration) {
        View toastView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toastlay, null);
        ImageView iv_icon = (ImageView) toastView.findViewById(R.id.iv_icon);
        TextView tv_content = (TextView) toastView.findViewById(R.id.tv_content);

        // A resId of 0 or below hides the icon completely.
        if (resId > 0) {

            iv_icon.setVisibility(View.VISIBLE);
            iv_icon.setBackgroundResource(resId);
        } else {
            iv_icon.setVisibility(View.GONE);
        }

        // Null or empty text shows an empty line and does not fail.
        if (!TextUtils.isEmpty(text)) {

            tv_content.setText(text);
        } else {
            tv_content.setText("");
        }

        // A single Toast is reused for every message, with its view and duration replaced on each
        // call. Callers pass Toast.LENGTH_SHORT.
        if (toast == null) {
            toast = new Toast(context);
        }

        toast.setView(toastView);
        toast.setDuration(duration);
        toast.show();
    }
}
