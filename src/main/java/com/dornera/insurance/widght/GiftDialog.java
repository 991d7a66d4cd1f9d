package com.dornera.insurance.widght;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dornera.insurance.R;

/**
 * Offers the gifts to prepare: flowers (R.id.tv_1) or a cake (R.id.tv_2). Tapping one closes the
 * dialog and tells the Activity that made it, when that is an {@link OnGiftChooseLis}, the id of
 * the tapped view.
 */
public class GiftDialog extends Dialog implements View.OnClickListener {

    public interface OnGiftChooseLis {
        void onGiftChoose(int id);
    }

    private OnGiftChooseLis onGiftChooseLis;

    /**
     * @param birthday true for a birthday gift, false for a wedding anniversary gift
     */
    public GiftDialog(Activity activity, boolean birthday) {
        super(activity);
        if (activity instanceof OnGiftChooseLis) {
            onGiftChooseLis = (OnGiftChooseLis) activity;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gift);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) findViewById(R.id.tv_gift_title)).setText(birthday ? R.string.gift_title_birthday : R.string.gift_title_date);
        findViewById(R.id.tv_1).setOnClickListener(this);
        findViewById(R.id.tv_2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (onGiftChooseLis != null) {
            onGiftChooseLis.onGiftChoose(v.getId());
        }
    }
}
