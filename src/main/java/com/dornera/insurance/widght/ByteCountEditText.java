package com.dornera.insurance.widght;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of the group name and the reminder content.
 */
public class ByteCountEditText extends EditText {

    public ByteCountEditText(Context context) {
        super(context);
    }

    public ByteCountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ByteCountEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
