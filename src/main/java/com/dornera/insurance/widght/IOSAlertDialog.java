/*
 * Builds a titleless dialog from dialog_ios_alert on a transparent window and fills it through
 * chained setters. builder() must run first: it creates every view field and the Dialog, so any
 * setter, show() or dismiss() called before it finds those fields still null. Setters only reveal
 * the parts they touch, so a part never set keeps whatever visibility the layout gives it. show()
 * and dismiss() pass straight to the held Dialog.
 */
package com.dornera.insurance.widght;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dornera.insurance.R;

/**
 * An alert with an optional title, a message and up to two buttons, built in a chain after
 * {@link #builder()}. An empty button label shows the default word (确定 / 取消). Tapping a
 * button closes the alert and runs its listener.
 */
public class IOSAlertDialog {

    private Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private Button btnNeg;
    private Button btnPos;
    private View line;

    public IOSAlertDialog(Context context) {
        this.context = context;
    }

    public IOSAlertDialog builder() {
        // Inflated with no parent, so the root view's layout_ attributes are dropped and the
        // Dialog's window decides the content size.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_ios_alert, null);
        txtTitle = (TextView) view.findViewById(R.id.ios_alert_title);
        txtMsg = (TextView) view.findViewById(R.id.ios_alert_msg);
        btnNeg = (Button) view.findViewById(R.id.ios_alert_neg);
        btnPos = (Button) view.findViewById(R.id.ios_alert_pos);
        line = view.findViewById(R.id.ios_alert_line);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // A transparent window background leaves only the layout's own shapes visible, without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    public IOSAlertDialog setTitle(String title) {
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public IOSAlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        txtMsg.setVisibility(View.VISIBLE);
        return this;
    }

    public IOSAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public IOSAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        setButton(btnPos, text, R.string.widget_confirm, listener);
        return this;
    }

    public IOSAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        setButton(btnNeg, text, R.string.widget_cancel, listener);
        return this;
    }

    /**
     * Shared by both button setters: it labels the button, shows it, and wraps the listener so the
     * dialog closes before the caller's code runs; a null listener just closes it. Calling a
     * setter again replaces the earlier wrapper.
     */
    private void setButton(Button button, String text, int defaultText, final View.OnClickListener listener) {
        if (TextUtils.isEmpty(text)) {
            button.setText(defaultText);
        } else {
            button.setText(text);
        }
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // Recomputed after each button is set, so the divider shows only when both buttons are
        // VISIBLE at that moment and is GONE otherwise.
        line.setVisibility(btnPos.getVisibility() == View.VISIBLE && btnNeg.getVisibility() == View.VISIBLE
                ? View.VISIBLE : View.GONE);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
