/*
 * Fragment that lists the user's clients alphabetically, with a letter side bar, pull-to-refresh
 * and a header of shortcuts to the recent, family, nearby and by-type screens. initData posts the
 * user's smid and receives an object that maps initial letters to arrays of clients. It flattens
 * that into sourceDataList, adds two extra sort letters taken from each name's spelling, sorts
 * with PinyinComparator and refreshes the FriendAdapter that shares the list. Reloading happens on
 * view creation, on pull-to-refresh and whenever an UpdateClientEvent arrives through EventBus,
 * which is registered in onCreateView and unregistered in onDestroyView. Taps hand sourceDataList
 * to other screens or open a detail page for the chosen client.
 */
package com.dornera.insurance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dornera.insurance.R;
import com.dornera.insurance.adapter.FriendAdapter;
import com.dornera.insurance.base.FragmentSupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.event.UpdateClientEvent;
import com.dornera.insurance.moder.Client;
import com.dornera.insurance.moder.MyApplication;
import com.dornera.insurance.util.ClientInfoUtil;
import com.dornera.insurance.util.pinyin.CharacterParser;
import com.dornera.insurance.util.pinyin.PinyinComparator;
import com.dornera.insurance.util.pinyin.SideBar;
import com.dornera.insurance.view.client.AddMyClientActivity;
import com.dornera.insurance.view.client.ClientTypeActivity;
import com.dornera.insurance.view.client.CreateClientActivity;
import com.dornera.insurance.view.client.FamilyClientActivity;
import com.dornera.insurance.view.client.NearClientActivity;
import com.dornera.insurance.view.client.RecentClientActivity;
import com.dornera.insurance.view.client.SearchClientActivity;
import com.dornera.insurance.widght.AddClientPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ClientsFragment extends FragmentSupport implements View.OnClickListener, AddClientPopupWindow.OnAddClientClickLis, FriendAdapter.OnClientClick {

    private PullToRefreshListView mListView;
    /**
     * Built in onViewCreated over sourceDataList, so refilling that same list and calling
     * notifyDataSetChanged updates the rows.
     */
    private FriendAdapter adapter;

    private SideBar mSidBar;
    /**
     * Letter bubble the side bar shows while it is being touched.
     */
    public TextView dialog;

    private LayoutInflater infalter;

    private List<Client> dataList = new ArrayList<>();

    /**
     * The single list behind the adapter, the side-bar lookup, the screens opened from here and
     * item clicks. onSuccess clears and refills it in place, which keeps the adapter's reference
     * pointing at current data.
     */
    private ArrayList<Client> sourceDataList = new ArrayList<>();

    View emptyView;

    private TextView tvAdd;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registering here pairs with unregistering in onDestroyView, so events are received only
        // while a view exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.near, null);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Any screen that posts UpdateClientEvent makes this list reload completely from the server.
     */
    @Subscribe
    public void onEventMainThread(UpdateClientEvent event){
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run before initData, because the request callbacks use mListView and
        // emptyView.
        initView(view);
        initData();
        // The field is replaced here, before the adapter is built on it. initData's callback looks
        // up the field when it runs, not when initData was called, so it fills this new list.
        sourceDataList = new ArrayList<>();
        infalter = LayoutInflater.from(MyApplication.context);
        // The header is inflated without a parent; its four shortcut rows all route through
        // onClick.
        View headView = infalter.inflate(R.layout.item_contact_list_header, null);
        headView.findViewById(R.id.re_recent).setOnClickListener(this);
        headView.findViewById(R.id.re_family).setOnClickListener(this);
        headView.findViewById(R.id.re_near).setOnClickListener(this);
        headView.findViewById(R.id.re_type).setOnClickListener(this);

        view.findViewById(R.id.id_search).setOnClickListener(this);
        adapter = new FriendAdapter(this, sourceDataList);
        // The header is added before setAdapter, which older ListView versions require; it also
        // shifts every list position by the header count.
        mListView.getRefreshableView().addHeaderView(headView);
        mListView.setAdapter(adapter);

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (this.getView() != null) {
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }

    }

    private void initView(View view) {

        emptyView = view.findViewById(R.id.tv_empty);

        mListView = (PullToRefreshListView) view.findViewById(R.id.listview);

        // Pulling reruns the whole request; every callback path below calls onRefreshComplete so
        // the spinner stops.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
        mSidBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        mSidBar.setTextView(dialog);

        mSidBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection gives -1 when no client falls under the touched letter,
                // and then nothing scrolls. Otherwise the header count is added, because list
                // positions include the header: for example, adapter position 5 with one header
                // selects list row 6.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mListView.getRefreshableView().setSelection(position + mListView.getRefreshableView().getHeaderViewsCount());
                }
            }
        });


        tvAdd = (TextView) view.findViewById(R.id.tv_add);
        tvAdd.setOnClickListener(this);
    }

    private void initData() {
        // Posts the user's smid. The success payload maps each initial letter to an array of
        // client objects, and each key becomes that group's primary letter.
        OkHttpUtils
                .post()
                .url("https://api2.app.example/winner/users/letter/users.json")
                .addParams("smid", spu.getUserSMID())
                .build()
                .execute(new CommonCallback(getActivity()) {
                    @Override
                    public void onSuccess(JsonObject dataJsonObj) throws Exception {
                        // Clearing first makes a refresh replace the list rather than append to
                        // it.
                        sourceDataList.clear();
                        Iterator<Map.Entry<String, JsonElement>> it = dataJsonObj.entrySet().iterator();

                        CharacterParser characterParser=CharacterParser.getInstance();

                        // the data object maps each initial letter to an array of clients
                        while (it.hasNext()) {
                            Gson gson = new Gson();
                            Object ob = it.next();
                            if (ob instanceof Map.Entry){
                                Map.Entry entry=(Map.Entry)ob;
                                // Every value of the data object is cast to JsonArray; the entry's
                                // key is stored as the client's letter.
                                JsonArray jsonArray = (JsonArray) entry.getValue();
                                int size = jsonArray.size();

                                for (int i = 0; i < size; i++) {
                                    Client client = gson.fromJson(jsonArray.get(i).getAsJsonObject(), Client.class);
                                    client.setLetter(entry.getKey().toString());

                                    String name=client.getName();
                                    // Only the first character of the name is spelled out; the
                                    // next steps take two more sort letters from that spelling.
                                    String pinyin = characterParser.getSpelling(name.substring(0, 1));

                                    String sortString;
                                    // letter2 is the spelling's second character, or A when the
                                    // spelling is one character or shorter. For example, "zhang"
                                    // gives H and "a" gives A.
                                    if (pinyin.length()>1){
                                        sortString= pinyin.substring(1, 2).toUpperCase();
                                    }else {
                                        sortString= "A";
                                    }

                                    // After upper-casing, anything that is not a single A–Z
                                    // letter, such as a digit, is stored as #.
                                    if (sortString.matches("[A-Z]")) {
                                        client.setLetter2(sortString.toUpperCase());
                                    } else {
                                        client.setLetter2("#");
                                    }

                                    // letter3 is the spelling's third character, or A when the
                                    // spelling is shorter. For example, "zhang" gives A, and "li"
                                    // also falls back to A.
                                    if (pinyin.length()>2){
                                        sortString= pinyin.substring(2, 3).toUpperCase();
                                    }else {
                                        sortString= "A";
                                    }

                                    if (sortString.matches("[A-Z]")) {
                                        client.setLetter3(sortString.toUpperCase());
                                    } else {
                                        client.setLetter3("#");
                                    }
                                    sourceDataList.add(client);
                                }
                            }
                        }
                        // Sorting happens before notifyDataSetChanged, so the rows and the
                        // side-bar positions both follow the sorted order.
                        Collections.sort(sourceDataList, new PinyinComparator());
                        adapter.notifyDataSetChanged();
                        // Stops the pull spinner; onFail and onError below do the same, so a
                        // failed refresh does not keep spinning.
                        mListView.onRefreshComplete();
                        // The empty view is shown only when the response contained no clients at
                        // all.
                        if (sourceDataList.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        // Keeps the default "msg" toast, then ends the refresh.
                        super.onFail(responseJsonObj);
                        mListView.onRefreshComplete();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        mListView.onRefreshComplete();
                    }
                });
    }


    public TextView getDialog() {
        return dialog;
    }

    public void setDialog(TextView dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Every case except the type row records a named analytics event before it navigates.
        switch (v.getId()) {
            case R.id.id_search:
                MobclickAgent.onEvent(getActivity(), "CLICK_CLIENT_SEARCH");
                Intent intent = new Intent(getContext(), SearchClientActivity.class);
                intent.setAction("new_china_search_client");
                // The search, type and add screens all receive the current list under the same
                // extra key. Before the first response arrives, that list is empty.
                intent.putParcelableArrayListExtra("intent_key_clients", sourceDataList);
                startActivity(intent);
                break;
            case R.id.re_recent:
                MobclickAgent.onEvent(getActivity(), "CLICK_CLIENT_RECENT_CONTACT");
                startActivity(new Intent(MyApplication.context, RecentClientActivity.class));
                break;
            case R.id.re_family:
                MobclickAgent.onEvent(getActivity(), "CLICK_CLIENT_FAMILY_CLIENT");
                startActivity(new Intent(MyApplication.context, FamilyClientActivity.class));
                break;
            case R.id.re_near:
                MobclickAgent.onEvent(getActivity(), "CLICK_CLIENT_NEARBY_CLIENT");
                startActivity(new Intent(MyApplication.context, NearClientActivity.class));
                break;
            case R.id.re_type:
                // Reuses the intent variable declared in the search case, since all cases share
                // one switch scope.
                intent = new Intent(MyApplication.context, ClientTypeActivity.class);
                intent.putParcelableArrayListExtra("intent_key_clients", sourceDataList);
                startActivity(intent);
                break;
            case R.id.tv_add:
                MobclickAgent.onEvent(getActivity(), "CLICK_CLIENT_CREATE_NEW");
                Intent intent2 = new Intent(getContext(), AddMyClientActivity.class);
                intent2.putParcelableArrayListExtra("intent_key_clients", sourceDataList);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }


    /**
     * Popup action callback: only id 0 opens CreateClientActivity, and every other id is ignored.
     */
    @Override
    public void onAction(int id) {
        switch (id) {
            case 0:
                startActivity(new Intent(getContext(), CreateClientActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        MobclickAgent.onEvent(getActivity(), "CLICK_CLIENT_VIEW");
        // position is used directly as an index into sourceDataList. The url extra adds the detail
        // page address, with the user's smid and the client's uid as query parameters.
        Intent intent = ClientInfoUtil.setClientInfo(sourceDataList.get(position));
        intent.putExtra("url", "https://static.app.example/winner2/html/customers/userDetail.html?smid=" + spu.getUserSMID() + "&uid=" + sourceDataList.get(position).getUid());
        startActivity(intent);
    }

}
