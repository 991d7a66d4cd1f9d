package com.dornera.insurance.widght;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dornera.insurance.R;

/**
 * The result of importing the contacts: data is {numbers, merge}, each shown beside its label.
 */
public class ContactTipDialog extends DialogFragment {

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
        View view = inflater.inflate(R.layout.dialog_contact_tip, container, false);
        String[] data = getArguments().getStringArray("data");
        ((TextView) view.findViewById(R.id.tv_contact_numbers)).setText(data[0]);
        ((TextView) view.findViewById(R.id.tv_contact_merge)).setText(data[1]);
        view.findViewById(R.id.tv_contact_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
