/*
 * Shows the app's wheel popups and dialogs in a Robolectric activity and drives them with
 * synthetic touches and clicks, checking what each reports back. Wheel popups deliver their answer
 * through WheelPopupWindow.OnWheelsConfirmLis, so Host records the last action and items, and
 * confirm reads items[0] after pressing the confirm button. Answers with several values arrive
 * joined by the separator <!<!>!> in that first item. ActionSheetDialog, SideBar and
 * IOSAlertDialog report through their own listeners into local lists.
 */
package com.dornera.insurance.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dornera.insurance.R;
import com.dornera.insurance.util.pinyin.SideBar;
import com.dornera.insurance.widght.ActionSheetDialog;
import com.dornera.insurance.widght.AreaWheelPopupWindow;
import com.dornera.insurance.widght.IOSAlertDialog;
import com.dornera.insurance.widght.OneWheelPopupWindow;
import com.dornera.insurance.widght.ThreeWheelPopupWindow;
import com.dornera.insurance.widght.WheelPopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /** A screen that takes the wheels' answers, as the app's screens do. */
    public static class Host extends Activity implements WheelPopupWindow.OnWheelsConfirmLis {
        /**
         * Overwritten on every confirm and null until the first one, which lets confirm return
         * null when nothing was reported.
         */
        String action;
        String[] items;

        @Override
        public void onWheelsConfirm(String action, String... items) {
            this.action = action;
            this.items = items;
        }
    }

    private Host host;

    @Before
    public void setUp() {
        // Each test gets a freshly set up host, so items left by one test never reach another.
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    /**
     * Shows the popup anchored to the host's window and returns the most recent popup the
     * application has recorded, which is the one just shown.
     */
    private PopupWindow show(WheelPopupWindow wheels) {
        wheels.showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the row that many rows below the wheel's middle one. */
    private static void tap(PopupWindow popup, int wheelId, int rows) {
        View wheel = popup.getContentView().findViewById(wheelId);
        // Rows are taken as 40 dp high, converted to pixels with the current density, and y is the
        // wheel's centre plus that many rows. For example, with rows 1, density 1 and a 200 px
        // wheel, y is 100 plus 40, which is 140.
        float y = wheel.getHeight() / 2f + rows * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                wheel.getResources().getDisplayMetrics());
        // A down and an up at the same point form a tap on that row.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
    }

    private String confirm(PopupWindow popup) {
        // Pressing confirm must close the popup as well as report the answer.
        popup.getContentView().findViewById(R.id.wheel_confirm).performClick();
        assertFalse(popup.isShowing());
        // Returns null when nothing was reported, as with an empty wheel.
        return host.items == null ? null : host.items[0];
    }

    @Test
    public void oneWheelAnswersIndexAndLabel() {
        OneWheelPopupWindow wheel = new OneWheelPopupWindow(host, true);
        wheel.setAction("new_china_action_set_sex");
        // With no data, the confirm press still closes the popup but leaves items null.
        wheel.getWheelPicker().setData(new ArrayList<String>());
        assertNull(confirm(show(wheel)));

        wheel.getWheelPicker().setData(Arrays.asList("男", "女"));
        PopupWindow popup = show(wheel);
        // One row below the middle selects the second entry. The answer joins its index and label
        // with the separator, giving index 1 followed by the label.
        tap(popup, R.id.wheel_picker, 1);
        assertEquals("1<!<!>!>女", confirm(popup));
        assertEquals("new_china_action_set_sex", host.action);
    }

    @Test
    public void threeWheelAnswersTheDateAndTheDaysFollowTheMonth() {
        ThreeWheelPopupWindow wheel = new ThreeWheelPopupWindow(host);
        // Outside birthday mode the wheels open on today's date, in the same pattern.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), confirm(show(wheel)));

        // Birthday mode opens thirty years back, on the first of January.
        wheel.setBirthday(true);
        int year = Calendar.getInstance().get(Calendar.YEAR) - 30;
        assertEquals(year + "年01月01日", confirm(show(wheel)));
        PopupWindow popup = show(wheel);
        // Tapping 30 rows down from day 1 picks day 31, and the month then moves to February. The
        // day must be clamped to February's last day in that year rather than kept at 31.
        tap(popup, R.id.wheel_day, 30);
        tap(popup, R.id.wheel_month, 1);
        // The expected day count comes from Calendar for the same year, so the check holds in both
        // leap and common years.
        Calendar february = Calendar.getInstance();
        february.clear();
        february.set(year, Calendar.FEBRUARY, 1);
        assertEquals(year + "年02月" + february.getActualMaximum(Calendar.DAY_OF_MONTH) + "日", confirm(popup));
    }

    @Test
    public void areaWheelAnswersProvinceCityAndDistrictFromTheAsset() {
        AreaWheelPopupWindow area = new AreaWheelPopupWindow(host);
        PopupWindow popup = show(area);
        // The first entry of each wheel, read from the app's area asset, is the default answer.
        assertEquals("北京市<!<!>!>北京市<!<!>!>东城区", confirm(popup));
        // AreaWheelPopupWindow is itself the popup shown, so reopening it lets the earlier popup
        // reference be tapped again.
        show(area);
        // Moving the province four rows down resets city and district to that province's first
        // entries.
        tap(popup, R.id.wheel_province, 4);
        assertEquals("广东省<!<!>!>广州市<!<!>!>越秀区", confirm(popup));
        show(area);
        // The province stays where it was left. Moving the city one row down resets the district
        // to the new city's first entry.
        tap(popup, R.id.wheel_city, 1);
        assertEquals("广东省<!<!>!>深圳市<!<!>!>福田区", confirm(popup));
    }

    @Test
    public void actionSheetCountsItemsFromOne() {
        final List<Integer> chosen = new ArrayList<>();
        ActionSheetDialog.OnSheetItemClickListener listener = new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                chosen.add(which);
            }
        };
        new ActionSheetDialog(host).builder().setTitle("选择年限")
                .addSheetItem("10年", ActionSheetDialog.SheetItemColor.Blue, listener)
                .addSheetItem("20年", ActionSheetDialog.SheetItemColor.Red, listener).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) dialog.findViewById(R.id.action_sheet_items);
        // Items are found by their text, and the instanceof check skips any child of the container
        // that is not a TextView.
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item instanceof TextView && ((TextView) item).getText().toString().equals("20年")) {
                item.performClick();
            }
        }
        // The second item reports 2, not 1, and its click also dismisses the sheet.
        assertEquals(Arrays.asList(2), chosen);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sideBarReportsTheLetterTouched() {
        final List<String> letters = new ArrayList<>();
        SideBar sideBar = new SideBar(host);
        TextView shown = new TextView(host);
        sideBar.setTextView(shown);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                letters.add(s);
            }
        });
        // The touches at 5 and 8 land on the same letter and report once, because the listener
        // fires only when the letter changes. Four touches therefore give three letters, with 265
        // reaching the last band, #.
        sideBar.layout(0, 0, 20, 270);
        float[] ys = {5, 8, 25, 265};
        for (int i = 0; i < ys.length; i++) {
            sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, 10, ys[i], 0));
        }
        assertEquals(Arrays.asList("A", "C", "#"), letters);
        // The attached TextView shows the current letter while touching and is hidden on release.
        assertEquals("#", shown.getText().toString());
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 265, 0));
        assertEquals(View.INVISIBLE, shown.getVisibility());
    }

    @Test
    public void alertShowsTheDefaultWordForAnEmptyLabel() {
        final List<String> clicked = new ArrayList<>();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(((TextView) v).getText().toString());
            }
        };
        // Both buttons get empty labels, so each must fall back to its default word.
        new IOSAlertDialog(host).builder().setMsg("您接受协议吗？")
                .setNegativeButton("", listener).setPositiveButton("", listener).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("取消", ((TextView) dialog.findViewById(R.id.ios_alert_neg)).getText().toString());
        dialog.findViewById(R.id.ios_alert_pos).performClick();
        assertEquals(Arrays.asList("确定"), clicked);
        // The listener receives the button view itself, so its text shows the default was applied.
        // The click also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
