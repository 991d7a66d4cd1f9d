// Stand-in for the pickerview library: a support DialogFragment with number pickers for month, day,
// hour and minute (of the current year, starting at now); "确定" hands the chosen time in milliseconds
// to the OnDateSetListener. Made through TimePickerDialog.Builder.
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * Builds an AlertDialog of four NumberPickers set to now, in the current year. Choosing a month
 * resets the day range to that month's length. On 确定, getCurrentMillSeconds turns the picks into
 * milliseconds, with seconds zeroed, for the listener. Unlike the library, which draws wheels and
 * offers several types, this stub always shows month through minute.
 */
public class TimePickerDialog extends DialogFragment {

    private OnDateSetListener mCallBack;

    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    public TimePickerDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        LinearLayout row = new LinearLayout(getActivity());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);

        monthPicker = addPicker(row, 1, 12, now.get(Calendar.MONTH) + 1, "月");
        dayPicker = addPicker(row, 1, now.getActualMaximum(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_MONTH), "日");
        hourPicker = addPicker(row, 0, 23, now.get(Calendar.HOUR_OF_DAY), "时");
        minutePicker = addPicker(row, 0, 59, now.get(Calendar.MINUTE), "分");
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar month = Calendar.getInstance();
                month.set(Calendar.DAY_OF_MONTH, 1);
                month.set(Calendar.MONTH, newVal - 1);
                dayPicker.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle("选择时间")
                .setView(row)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCallBack != null) {
                            mCallBack.onDateSet(TimePickerDialog.this, getCurrentMillSeconds());
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    private NumberPicker addPicker(LinearLayout row, int min, int max, int value, String unit) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        row.addView(picker);
        TextView label = new TextView(getActivity());
        label.setText(unit);
        label.setPadding(4, 0, 12, 0);
        row.addView(label);
        return picker;
    }

    private long getCurrentMillSeconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, dayPicker.getValue());
        calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        calendar.set(Calendar.MINUTE, minutePicker.getValue());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static class Builder {

        private OnDateSetListener callBack;

        /**
         * The type argument is ignored here, unlike in the library, which changes the shown fields
         * by it.
         */
        public Builder setType(Type type) {
            // MONTH_DAY_HOUR_MIN is the only type, and the one the dialog shows
            return this;
        }

        public Builder setCallBack(OnDateSetListener listener) {
            this.callBack = listener;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.mCallBack = callBack;
            return dialog;
        }
    }
}
