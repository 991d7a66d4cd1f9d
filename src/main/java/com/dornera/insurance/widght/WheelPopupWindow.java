package com.dornera.insurance.widght;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dornera.insurance.R;
import com.dornera.insurance.util.ScreenUtils;

/**
 * A popup of wheels with a cancel and a confirm button in its top bar. Confirm closes the popup and
 * hands the chosen values, with the action set by {@link #setAction(String)}, to the Activity that
 * made the popup, when that Activity is an {@link OnWheelsConfirmLis}. Closing the popup restores
 * the window alpha that the caller dimmed when showing it.
 * <p>
 * It holds its PopupWindow rather than being one, so that its only showAtLocation takes a View:
 * callers pass findViewById(...) straight to it.
 */
public abstract class WheelPopupWindow {

    public interface OnWheelsConfirmLis {
        /**
         * @param action the action set on the popup
         * @param items  the chosen values; parts of one value are joined by
         *               Constant.WHEEL_SEPARATOR
         */
        void onWheelsConfirm(String action, String... items);
    }

    protected Activity activity;
    private PopupWindow popupWindow;
    private String action;
    private OnWheelsConfirmLis onWheelsConfirmLis;

    public WheelPopupWindow(final Activity activity, int layoutId) {
        popupWindow = new PopupWindow(LayoutInflater.from(activity).inflate(layoutId, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        if (activity instanceof OnWheelsConfirmLis) {
            onWheelsConfirmLis = (OnWheelsConfirmLis) activity;
        }
        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.widget_panel)));
        popupWindow.setOutsideTouchable(true);
        getContentView().findViewById(R.id.wheel_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        getContentView().findViewById(R.id.wheel_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] items = getItems();
                popupWindow.dismiss();
                if (items != null && onWheelsConfirmLis != null) {
                    onWheelsConfirmLis.onWheelsConfirm(action, items);
                }
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.backgroundAlpha(activity, 1f);
            }
        });
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    protected View getContentView() {
        return popupWindow.getContentView();
    }

    /**
     * The values the wheels show now, or null when they have nothing to choose.
     */
    protected abstract String[] getItems();
}
