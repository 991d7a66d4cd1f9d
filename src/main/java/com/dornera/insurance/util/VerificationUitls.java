package com.dornera.insurance.util;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.regex.Pattern;

public class VerificationUitls {

    /**
     * 手机号：a mainland China mobile number, 11 digits starting with 13 to 19.
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    /**
     * Cancels the requests sent with this tag.
     */
    public static void cancelOKHttp(String tag) {
        OkHttpUtils.getInstance().cancelTag(tag);
    }
}
