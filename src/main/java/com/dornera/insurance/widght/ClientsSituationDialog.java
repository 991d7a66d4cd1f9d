package com.dornera.insurance.widght;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dornera.insurance.R;

/**
 * The clients situation: data is {A, B, C, note}, the counts of A, B and C clients each shown
 * beside its label, and a note line shown when it is not empty.
 */
public class ClientsSituationDialog extends DialogFragment {

    /**
     * Keeps the values in the arguments, so they are still there when the dialog is made again.
     */
    public void setData(String[] data) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("data", data);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_clients_situation, container, false);
        String[] data = getArguments().getStringArray("data");
        ((TextView) view.findViewById(R.id.tv_client_a)).setText(data[0]);
        ((TextView) view.findViewById(R.id.tv_client_b)).setText(data[1]);
        ((TextView) view.findViewById(R.id.tv_client_c)).setText(data[2]);
        TextView tvNote = (TextView) view.findViewById(R.id.tv_situation_note);
        tvNote.setText(data[3]);
        tvNote.setVisibility(TextUtils.isEmpty(data[3]) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.tv_situation_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
