/*
 * Lists the user's families and lets one be picked, then associates the client uid passed in the
 * intent with the chosen family. onResume reloads the families each time, and filledData then
 * gives each family an index letter taken from the first character of its name's spelling. The
 * side bar uses MyAdapter's section lookup to scroll to the first family with the touched letter.
 * The search button hands the same uid to a family search screen, and the right title button posts
 * the association.
 */
package com.dornera.insurance.view.client;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.callback.CommonJsonArrayCallback;
import com.dornera.insurance.moder.FamilyClientModel;
import com.dornera.insurance.util.pinyin.CharacterParser;
import com.dornera.insurance.util.pinyin.SideBar;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class RelationFamilyActivity extends ActivitySupport implements View.OnClickListener {
    private MyAdapter commonAdapter;
    private ListView listView;
    private List<FamilyClientModel> list;
    /**
     * Uid of the client being attached, read from the intent; it is sent as "uid" and passed on to
     * the search screen.
     */
    private String uid;
    /**
     * Uid of the picked family, null until a row is tapped; relationFamilyClient refuses to post
     * while it is empty.
     */
    private String familyId;
    private SideBar mSidBar;
    public TextView dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_relation_family);
        uid = getIntent().getStringExtra("uid");
        findViewById(R.id.id_search).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list_view);
        list = new ArrayList<>();
        commonAdapter = new MyAdapter(getApplicationContext(), R.layout.item_relation_client_family, list);
        setCenterText("选择家庭");
        setRightText("保存");
        getRightView().setOnClickListener(this);
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every flag before the flip makes this single-choice: the tapped row
                // always ends up checked, even when tapped again, and familyId is overwritten on
                // each tap.
                for (FamilyClientModel item : list) {
                    item.setCheck(false);
                }
                list.get(position).setCheck(!list.get(position).isCheck());
                familyId = list.get(position).getUid();
                commonAdapter.notifyDataSetChanged();
            }
        });
        mSidBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        mSidBar.setTextView(dialog);
        mSidBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = commonAdapter.getPositionForSection(s.charAt(0));
                // A result of -1 means no family has that letter, so the list stays where it is.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, which drops any earlier pick from the check marks but not from
        // familyId.
        getClientFamily();
    }

    public TextView getDialog() {
        return dialog;
    }

    public void setDialog(TextView dialog) {
        this.dialog = dialog;
    }

    private void getClientFamily() {
        OkHttpUtils.post()
                .url("https://api2.apphost.example/winner/users/family/customers.json")
                .addParams("smid", spu.getUserSMID())
                .build()
                .execute(new CommonJsonArrayCallback(this) {

                    @Override
                    public void onSuccess(JsonArray dataJsonArray) throws Exception {
                        // Clearing first keeps repeated resumes from adding the same families
                        // twice.
                        list.clear();
                        Gson gson = new Gson();
                        for (int i = 0; i < dataJsonArray.size(); i++) {
                            list.add(gson.fromJson(dataJsonArray.get(i).getAsJsonObject(), FamilyClientModel.class));
                        }
                        commonAdapter.notifyDataSetChanged();
                        // The empty view is shown for an empty array and hidden again otherwise.
                        if (list.size() == 0) {
                            findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.tv_empty).setVisibility(View.GONE);
                        }
                        // Letters are filled in after the redraw; the rows don't display them, and
                        // only the section lookup reads them.
                        filledData();
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                    }

                });
    }

    private void relationFamilyClient() {
        // Without a picked family there is nothing to post, so the user gets a toast instead.
        if (TextUtils.isEmpty(familyId)) {
            showShort("请选择一个家庭进行关联");
            return;
        }
        // The same association request as the client screen, but with a single client uid and the
        // picked family.
        OkHttpUtils.post()
                .url("https://api2.apphost.example/winner/users/associate/family.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("familyuid", familyId)
                .addParams("uid", uid)
                .addParams("familyties", "")
                .build()
                .execute(new CommonCallback(this) {
                    @Override
                    public void onSuccess(JsonObject dataJsonObj) throws Exception {
                        showShort("关联家庭客户成功");
                        finish();
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                        showShort("关联家庭客户失败");
                    }
                });
    }

    /**
     * 填充数据
     */
    private void filledData() {
        CharacterParser characterParser = CharacterParser.getInstance();
        for (int i = 0; i < list.size(); i++) {
            String pinyin = characterParser.getSpelling(list.get(i).getName());
            // Only the first character of the spelling is used. For example, "zhangsan" gives "Z",
            // and a spelling that starts with a digit fails the A–Z test and gets "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                list.get(i).setLetter(sortString.toUpperCase());
            } else {
                list.get(i).setLetter("#");
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_search:
                // Opened with startActivity, so nothing that happens on the search screen comes
                // back here.
                Intent intent = getMyIntent("new_china_relation_family_client", SearchFamilyActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
                break;
            case R.id.comm_right:
                relationFamilyClient();
                break;
        }
    }

    /**
     * Adds letter lookup to the row adapter so the side bar can jump by letter.
     */
    class MyAdapter extends CommonAdapter<FamilyClientModel> implements SectionIndexer {

        MyAdapter(Context context, int layoutId, List<FamilyClientModel> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder viewHolder, FamilyClientModel item, int position) {
            if (item.getHitrate().equals("A")) {
                viewHolder.setImageResource(R.id.iv_avatar, R.drawable.icon_family_client);
            } else if (item.getHitrate().equals("B")) {
                viewHolder.setImageResource(R.id.iv_avatar, R.drawable.icon_family_client);
            } else {
                viewHolder.setImageResource(R.id.iv_avatar, R.drawable.icon_family_client);
            }
            viewHolder.setText(R.id.tv_name, item.getName() + "的家庭");
            ((CheckBox) viewHolder.getView(R.id.cb_move)).setChecked(item.isCheck());
            SpannableString spannableString = new SpannableString(getString(R.string.family_num, item.getMembers()));
        }

        @Override
        public Object[] getSections() {
            // No section labels are exposed; the side bar passes letters directly as char codes.
            return new Object[0];
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // A linear scan in list order, returning the first row whose letter matches. The list
            // is not sorted by letter, so the first match is in server order. Example: touching
            // "Z" passes 90, which matches the first row whose letter is "Z".
            for (int i = 0; i < getCount(); i++) {
                String sortStr = list.get(i).getLetter();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }

            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the row letter's char code, the same form getPositionForSection compares
            // against.
            return list.get(position).getLetter().charAt(0);
        }
    }
}
