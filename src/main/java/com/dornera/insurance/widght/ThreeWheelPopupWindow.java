/*
 * Fills a year, a month and a day wheel and keeps the day wheel's length matched to the chosen
 * month. The year wheel's rows count up from firstYear, so a year is always firstYear plus its
 * row. setBirthday rebuilds that list and resets all three wheels; the constructor calls it once
 * for the non-birthday range. Picking a year or month rebuilds the day list through updateDays,
 * keeping the chosen day when it still exists.
 */
package com.dornera.insurance.widght;

import android.app.Activity;

import com.dornera.insurance.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Year, month and day wheels. Confirm answers the date as "yyyy年MM月dd日" (ClientInfoUtil.getDate
 * turns it into yyyy-MM-dd). The day wheel follows the chosen year and month.
 */
public class ThreeWheelPopupWindow extends WheelPopupWindow {

    private WheelPicker yearWheel, monthWheel, dayWheel;
    /**
     * The year at row 0 of the year wheel; every year is read back as firstYear + row.
     */
    private int firstYear;

    public ThreeWheelPopupWindow(Activity activity) {
        super(activity, R.layout.popup_three_wheel);
        yearWheel = (WheelPicker) getContentView().findViewById(R.id.wheel_year);
        monthWheel = (WheelPicker) getContentView().findViewById(R.id.wheel_month);
        dayWheel = (WheelPicker) getContentView().findViewById(R.id.wheel_day);
        List<String> months = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            months.add(String.format(Locale.US, "%02d月", i));
        }
        monthWheel.setData(months);
        // One listener for both wheels: a new year can change February's length, a new month the
        // day count.
        WheelPicker.OnItemSelectedListener dayUpdater = new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, int position) {
                updateDays();
            }
        };
        yearWheel.setOnItemSelectedListener(dayUpdater);
        monthWheel.setOnItemSelectedListener(dayUpdater);
        setBirthday(false);
    }

    /**
     * A birthday is picked among the last hundred years, starting at thirty years ago; any other
     * date among fifty years back and fifty ahead, starting at today.
     */
    public void setBirthday(boolean birthday) {
        Calendar today = Calendar.getInstance();
        int thisYear = today.get(Calendar.YEAR);
        int lastYear;
        if (birthday) {
            firstYear = thisYear - 100;
            lastYear = thisYear;
        } else {
            firstYear = thisYear - 50;
            lastYear = thisYear + 50;
        }
        List<String> years = new ArrayList<>();
        for (int year = firstYear; year <= lastYear; year++) {
            years.add(year + "年");
        }
        yearWheel.setData(years);
        if (birthday) {
            // Row of thirty years before thisYear: thisYear - 30 - (thisYear - 100) = 70.
            yearWheel.setSelectedItemPosition(thisYear - 30 - firstYear);
            monthWheel.setSelectedItemPosition(0);
            updateDays();
            dayWheel.setSelectedItemPosition(0);
        } else {
            yearWheel.setSelectedItemPosition(thisYear - firstYear);
            monthWheel.setSelectedItemPosition(today.get(Calendar.MONTH));
            // setSelectedItemPosition does not fire the listener, so the day list is rebuilt here;
            // it must come before the day is set, or the day would be clamped to the old list's
            // length.
            updateDays();
            dayWheel.setSelectedItemPosition(today.get(Calendar.DAY_OF_MONTH) - 1);
        }
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields so only the year, the month and day 1 count when
        // the month length is read.
        calendar.clear();
        // Month rows 0 to 11 match Calendar's zero-based months, so the row is passed as is.
        calendar.set(firstYear + yearWheel.getCurrentItemPosition(), monthWheel.getCurrentItemPosition(), 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Read before setData, which resets the selection to row 0.
        int day = dayWheel.getCurrentItemPosition();
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= days; i++) {
            list.add(String.format(Locale.US, "%02d日", i));
        }
        dayWheel.setData(list);
        // Keeps the old day, clamped to the month's last: row 30 (the 31st) moving to a 30-day
        // month becomes row 29.
        dayWheel.setSelectedItemPosition(Math.min(day, days - 1));
    }

    @Override
    protected String[] getItems() {
        // Rows are zero-based, so month and day add 1: month row 0 and day row 8 give 01月09日.
        return new String[]{String.format(Locale.US, "%d年%02d月%02d日",
                firstYear + yearWheel.getCurrentItemPosition(),
                monthWheel.getCurrentItemPosition() + 1,
                dayWheel.getCurrentItemPosition() + 1)};
    }
}
