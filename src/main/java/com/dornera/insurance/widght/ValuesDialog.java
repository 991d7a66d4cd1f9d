package com.dornera.insurance.widght;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dornera.insurance.R;

/**
 * A dialog that shows the values given by setData in its layout, closed by its tv_dialog_close view.
 */
public abstract class ValuesDialog extends DialogFragment {

    /**
     * Keeps the values in the arguments, so they are still there when the dialog is made again.
     */
    public void setData(String[] data) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("data", data);
        setArguments(bundle);
    }

    protected abstract int getLayoutId();

    protected abstract void showData(View view, String[] data);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(getLayoutId(), container, false);
        showData(view, getArguments().getStringArray("data"));
        view.findViewById(R.id.tv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
