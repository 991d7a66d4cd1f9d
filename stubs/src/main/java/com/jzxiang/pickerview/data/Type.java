// Stand-in for the pickerview library: which fields the time picker dialog lets the user choose.
package com.jzxiang.pickerview.data;

public enum Type {
    /** month, day, hour and minute; the year is the current one */
    MONTH_DAY_HOUR_MIN
}
