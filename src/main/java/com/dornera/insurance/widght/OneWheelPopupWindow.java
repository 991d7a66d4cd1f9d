package com.dornera.insurance.widght;

import android.app.Activity;

import com.dornera.insurance.R;
import com.dornera.insurance.util.Constant;

/**
 * One wheel of labels. Confirm answers "index&lt;!&lt;!&gt;!&gt;label" of the selected row.
 */
public class OneWheelPopupWindow extends WheelPopupWindow {

    private WheelPicker wheelPicker;

    /**
     * @param shortList true for a short list, shown three rows high; false for a long one, shown
     *                  five rows high
     */
    public OneWheelPopupWindow(Activity activity, boolean shortList) {
        super(activity, R.layout.popup_one_wheel);
        wheelPicker = (WheelPicker) getContentView().findViewById(R.id.wheel_picker);
        wheelPicker.setVisibleItemCount(shortList ? 3 : 5);
    }

    public WheelPicker getWheelPicker() {
        return wheelPicker;
    }

    @Override
    protected String[] getItems() {
        if (wheelPicker.getData().isEmpty()) {
            return null;
        }
        int position = wheelPicker.getCurrentItemPosition();
        return new String[]{position + Constant.WHEEL_SEPARATOR + wheelPicker.getData().get(position)};
    }
}
