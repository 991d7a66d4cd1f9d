/*
 * Wraps popup_my_achive in a focusable, wrap-content popup that closes on an outside touch, and
 * routes each of its six period views to the Activity's listener. The listener is found once by
 * checking the Activity's type; when the Activity is not one, taps only close the menu. Closing by
 * any path calls ScreenUtils.backgroundAlpha with 1f for the Activity.
 */
package com.dornera.insurance.widght;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dornera.insurance.R;
import com.dornera.insurance.util.ScreenUtils;

/**
 * The period menu of the team achievement: today (0), this week (1), this month (2), yesterday
 * (3), last week (4), last month (5). A tapped period closes the menu and goes to the Activity that
 * made it, when that is an {@link OnChooseGradeLis}.
 */
public class MyAchivePopupWindow extends PopupWindow {

    public interface OnChooseGradeLis {
        void onChoose(int period);
    }

    /**
     * Order matters: an id's index here is the period number passed to onChoose, e.g.
     * R.id.tv_yesterday at index 3 sends 3.
     */
    private static final int[] ITEM_IDS = {R.id.tv_today, R.id.tv_this_week, R.id.tv_this_month,
            R.id.tv_yesterday, R.id.tv_last_week, R.id.tv_last_month};

    private OnChooseGradeLis onChooseGradeLis;

    public MyAchivePopupWindow(final Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_my_achive, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        if (activity instanceof OnChooseGradeLis) {
            onChooseGradeLis = (OnChooseGradeLis) activity;
        }
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        for (int i = 0; i < ITEM_IDS.length; i++) {
            // Copied into a final local so each listener keeps its own index rather than reading
            // the loop variable.
            final int period = i;
            getContentView().findViewById(ITEM_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closed before notifying, so the listener runs with the menu already
                    // dismissed.
                    dismiss();
                    if (onChooseGradeLis != null) {
                        onChooseGradeLis.onChoose(period);
                    }
                }
            });
        }
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.backgroundAlpha(activity, 1f);
            }
        });
    }
}
