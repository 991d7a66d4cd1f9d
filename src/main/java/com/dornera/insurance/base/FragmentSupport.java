package com.dornera.insurance.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.dornera.insurance.util.SharePreferenceUtil;

/**
 * Base of the fragments: the preferences and the same helpers as ActivitySupport.
 */
public class FragmentSupport extends Fragment {

    protected SharePreferenceUtil spu;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        spu = new SharePreferenceUtil(activity);
    }

    /**
     * The activity the fragment is attached to (the support Fragment of this library has no
     * getContext of its own).
     */
    public Context getContext() {
        return getActivity();
    }

    /**
     * An intent for the given screen; a null action leaves the intent without one.
     */
    public Intent getMyIntent(String action, Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        if (action != null) {
            intent.setAction(action);
        }
        return intent;
    }

    public void showShort(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
