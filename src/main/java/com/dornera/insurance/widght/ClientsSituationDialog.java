package com.dornera.insurance.widght;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dornera.insurance.R;

/**
 * The clients situation: data is {A, B, C, note}, the counts of A, B and C clients each shown
 * beside its label, and a note line shown when it is not empty.
 */
public class ClientsSituationDialog extends ValuesDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_clients_situation;
    }

    @Override
    protected void showData(View view, String[] data) {
        ((TextView) view.findViewById(R.id.tv_client_a)).setText(data[0]);
        ((TextView) view.findViewById(R.id.tv_client_b)).setText(data[1]);
        ((TextView) view.findViewById(R.id.tv_client_c)).setText(data[2]);
        TextView tvNote = (TextView) view.findViewById(R.id.tv_situation_note);
        tvNote.setText(data[3]);
        tvNote.setVisibility(TextUtils.isEmpty(data[3]) ? View.GONE : View.VISIBLE);
    }
}
