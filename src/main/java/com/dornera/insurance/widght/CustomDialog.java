/*
 * Builds a progress dialog with no title and a transparent window, showing the given text or a
 * default message.
 */
package com.dornera.insurance.widght;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.dornera.insurance.R;

/**
 * A progress dialog: a spinning wheel beside a message. Touching outside does not close it.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, String content) {
        super(context);
        // Android requires requestWindowFeature to run before setContentView and throws otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_progress);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        TextView tvMsg = (TextView) findViewById(R.id.tv_progress_msg);
        // Null or empty content falls back to the default message resource.
        if (TextUtils.isEmpty(content)) {
            tvMsg.setText(R.string.widget_progress_default);
        } else {
            tvMsg.setText(content);
        }
    }
}
