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
 * The family menu: create a family member (0), add members from the clients (1), join another
 * family (2). A tapped choice closes the menu and goes to the Activity that made it, when that is
 * an {@link OnChooseAddFamilyLis}. Closing the menu restores the window alpha the caller dimmed.
 */
public class AddFamilyClientPopupWindow extends PopupWindow {

    public interface OnChooseAddFamilyLis {
        void onChoose(int choice);
    }

    private OnChooseAddFamilyLis onChooseAddFamilyLis;

    public AddFamilyClientPopupWindow(final Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_add_family_client, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        if (activity instanceof OnChooseAddFamilyLis) {
            onChooseAddFamilyLis = (OnChooseAddFamilyLis) activity;
        }
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        int[] choices = {R.id.tv_create_family, R.id.tv_add_from_clients, R.id.tv_join_family};
        for (int i = 0; i < choices.length; i++) {
            final int choice = i;
            getContentView().findViewById(choices[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onChooseAddFamilyLis != null) {
                        onChooseAddFamilyLis.onChoose(choice);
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
