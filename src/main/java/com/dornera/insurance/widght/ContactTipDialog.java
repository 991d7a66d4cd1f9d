package com.dornera.insurance.widght;

import android.view.View;
import android.widget.TextView;

import com.dornera.insurance.R;

/**
 * The result of importing the contacts: data is {numbers, merge}, each shown beside its label.
 */
public class ContactTipDialog extends ValuesDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_contact_tip;
    }

    @Override
    protected void showData(View view, String[] data) {
        ((TextView) view.findViewById(R.id.tv_contact_numbers)).setText(data[0]);
        ((TextView) view.findViewById(R.id.tv_contact_merge)).setText(data[1]);
    }
}
