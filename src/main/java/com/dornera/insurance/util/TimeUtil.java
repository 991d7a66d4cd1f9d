/*
 * Tells whether a call is the first on a new calendar day by comparing today's date, formatted
 * yyyy-MM-dd, with the last date stored in the "new_china" preferences. isToday and isToday2 run
 * the same steps on separate keys, "today" and "today2", so each tracks its own first call of the
 * day.
 */
package com.dornera.insurance.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dornera.insurance.moder.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    private static final ThreadLocal<SimpleDateFormat> dayFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    /**
     * 当天第一次调用时返回 true，并记录当天日期
     */
    public static boolean isToday() {

        SharedPreferences sp = MyApplication.context.getSharedPreferences("new_china", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        boolean newDay;

        Date date = new Date();
        String lastDay = sp.getString("today", null);
        // No stored date, as on first run, counts as a new day.
        if (TextUtils.isEmpty(lastDay)) {
            editor.putString("today", dayFormat.get().format(date));
            editor.apply();
            newDay = true;
        } else {
            // Any differing stored string counts as a new day, even an earlier one after a clock
            // or time-zone change, and is then replaced.
            if (dayFormat.get().format(date).equals(lastDay)) {
                newDay = false;
            } else {
                editor.putString("today", dayFormat.get().format(date));
                editor.apply();
                newDay = true;
            }
        }

        return newDay;
    }

    public static boolean isToday2() {

        SharedPreferences sp = MyApplication.context.getSharedPreferences("new_china", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        boolean newDay;

        Date date = new Date();
        String lastDay = sp.getString("today2", null);
        if (TextUtils.isEmpty(lastDay)) {
            editor.putString("today2", dayFormat.get().format(date));
            editor.apply();
            newDay = true;
        } else {
            if (dayFormat.get().format(date).equals(lastDay)) {
                newDay = false;
            } else {
                editor.putString("today2", dayFormat.get().format(date));
                editor.apply();
                newDay = true;
            }
        }

        return newDay;
    }
}
