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
 * The group menu: add a member (0), move members (1), delete the group (2). A tapped choice closes
 * the menu and goes to the Activity that made it, when that is an {@link OnAddClientClickLis}.
 * Closing the menu restores the window alpha the caller dimmed.
 */
public class AddClientPopupWindow extends PopupWindow implements View.OnClickListener {

    public interface OnAddClientClickLis {
        void onAction(int action);
    }

    private OnAddClientClickLis onAddClientClickLis;

    /**
     * @param empty true when the group has no members: there is no one to move, and only an empty
     *              group may be deleted
     */
    public AddClientPopupWindow(final Activity activity, boolean empty) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_add_client, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        if (activity instanceof OnAddClientClickLis) {
            onAddClientClickLis = (OnAddClientClickLis) activity;
        }
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        View view = getContentView();
        view.findViewById(R.id.tv_add_member).setOnClickListener(this);
        view.findViewById(R.id.tv_move_member).setOnClickListener(this);
        view.findViewById(R.id.tv_delete_group).setOnClickListener(this);
        view.findViewById(R.id.tv_move_member).setVisibility(empty ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.tv_delete_group).setVisibility(empty ? View.VISIBLE : View.GONE);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.backgroundAlpha(activity, 1f);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int action;
        switch (v.getId()) {
            case R.id.tv_move_member:
                action = 1;
                break;
            case R.id.tv_delete_group:
                action = 2;
                break;
            default:
                action = 0;
                break;
        }
        dismiss();
        if (onAddClientClickLis != null) {
            onAddClientClickLis.onAction(action);
        }
    }
}
