/*
 * Fragment that shows three client-grade entries. Tapping one opens ClientOfGradeActivity with a
 * grade code, A, B or C, and a display title. The client list arrives through newInstance as a
 * parcelable argument and is read back in onCreate. onViewCreated checks only whether the list is
 * empty and shows a toast if so. setMenuVisibility hides the whole view while the fragment is not
 * the visible page.
 */
package com.dornera.insurance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornera.insurance.R;
import com.dornera.insurance.base.FragmentSupport;
import com.dornera.insurance.moder.Client;
import com.dornera.insurance.view.client.ClientOfGradeActivity;

import java.util.ArrayList;
import java.util.List;

public class ClientTypeFragment extends FragmentSupport implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the client list and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";

    private TextView tvGrade1, tvGrade2, tvGrade3;

    private List<Client> list;

    public ClientTypeFragment() {
        // Required empty public constructor
    }

    /**
     * Create the fragment this way rather than with the constructor, so the list is kept in the
     * arguments bundle when the system recreates the fragment.
     */
    public static ClientTypeFragment newInstance(ArrayList<Client> list) {
        ClientTypeFragment fragment = new ClientTypeFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM1, list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // list is assigned only when arguments exist, so the fragment must be created through
        // newInstance before onViewCreated reads list.size().
        if (getArguments() != null) {
            list = getArguments().getParcelableArrayList(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_client_type, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty list still builds the full view; the only difference is a short toast.
        if (list.size() <= 0) {
            showShort("没有找到客户");
        }

        tvGrade1 = (TextView) view.findViewById(R.id.tv_grade_1);
        tvGrade1.setOnClickListener(this);
        tvGrade2 = (TextView) view.findViewById(R.id.tv_grade_2);
        tvGrade2.setOnClickListener(this);
        tvGrade3 = (TextView) view.findViewById(R.id.tv_grade_3);
        tvGrade3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_grade_1:
                // intent is declared in this first case and reassigned in the later ones, because
                // all cases share one switch scope. tv_grade_1 maps to A, tv_grade_2 to B and
                // tv_grade_3 to C.
                Intent intent = getMyIntent(null, ClientOfGradeActivity.class);
                intent.putExtra("grade","A");
                intent.putExtra("name","关键客户");
                startActivity(intent);
                break;
            case R.id.tv_grade_2:
                intent = getMyIntent(null, ClientOfGradeActivity.class);
                intent.putExtra("name","意向出单客户");
                intent.putExtra("grade","B");
                startActivity(intent);
                break;
            case R.id.tv_grade_3:
                intent = getMyIntent(null, ClientOfGradeActivity.class);
                intent.putExtra("grade","C");
                intent.putExtra("name","接受保险理念客户");
                startActivity(intent);
                break;
            default:
                break;
        }
    }



    /**
     * Ties view visibility to menu visibility, so when the host toggles the menu the view becomes
     * GONE instead of staying drawn.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (this.getView() != null) {
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Returns a new list of the clients whose grade equals the argument exactly; for example, "A"
     * keeps only grade-A clients, and list itself is left unchanged.
     */
    private ArrayList<Client> getListByGrade(String grade) {
        ArrayList<Client> tempList = new ArrayList<>();
        for (Client bean : list) {
            if (bean.getGrade().equals(grade)) {
                tempList.add(bean);
            }
        }

        return tempList;
    }
}
