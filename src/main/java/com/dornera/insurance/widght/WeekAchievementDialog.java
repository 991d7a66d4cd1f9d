/*
 * Fills dialog_week_achievement from the seven values in the dialog's data, one TextView each,
 * with the first value put into the week_achievement_title string.
 */
package com.dornera.insurance.widght;

import android.view.View;
import android.widget.TextView;

import com.dornera.insurance.R;

/**
 * The week achievement: data is {week label (本周/上周), position, picture, new_visit, old_visit,
 * sign_bills, new_customer}, each value shown beside its label.
 */
public class WeekAchievementDialog extends ValuesDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_week_achievement;
    }

    /**
     * Reads indices 0 to 6, so data needs at least seven values; data[0] is the format argument of
     * week_achievement_title.
     */
    @Override
    protected void showData(View view, String[] data) {
        ((TextView) view.findViewById(R.id.tv_week_title)).setText(getString(R.string.week_achievement_title, data[0]));
        ((TextView) view.findViewById(R.id.tv_position)).setText(data[1]);
        ((TextView) view.findViewById(R.id.tv_picture)).setText(data[2]);
        ((TextView) view.findViewById(R.id.tv_new_visit)).setText(data[3]);
        ((TextView) view.findViewById(R.id.tv_old_visit)).setText(data[4]);
        ((TextView) view.findViewById(R.id.tv_sign_bills)).setText(data[5]);
        ((TextView) view.findViewById(R.id.tv_new_customer)).setText(data[6]);
    }
}
