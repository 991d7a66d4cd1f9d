package com.dornera.insurance.widght;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dornera.insurance.R;

/**
 * The week achievement: data is {week label (本周/上周), position, picture, new_visit, old_visit,
 * sign_bills, new_customer}, each value shown beside its label.
 */
public class WeekAchievementDialog extends DialogFragment {

    /**
     * Keeps the values in the arguments, so they are still there when the dialog is made again.
     */
    public void setData(String[] data) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("data", data);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_week_achievement, container, false);
        String[] data = getArguments().getStringArray("data");
        ((TextView) view.findViewById(R.id.tv_week_title)).setText(getString(R.string.week_achievement_title, data[0]));
        ((TextView) view.findViewById(R.id.tv_position)).setText(data[1]);
        ((TextView) view.findViewById(R.id.tv_picture)).setText(data[2]);
        ((TextView) view.findViewById(R.id.tv_new_visit)).setText(data[3]);
        ((TextView) view.findViewById(R.id.tv_old_visit)).setText(data[4]);
        ((TextView) view.findViewById(R.id.tv_sign_bills)).setText(data[5]);
        ((TextView) view.findViewById(R.id.tv_new_customer)).setText(data[6]);
        view.findViewById(R.id.tv_week_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
