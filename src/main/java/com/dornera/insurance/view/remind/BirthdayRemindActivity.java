/*
 * Shows the user's clients with upcoming birthdays, loaded once when the screen is created. Each
 * row shows the name, a countdown line, a gift text and an avatar. Tapping the info area opens the
 * client's detail page in WebViewActivity, tapping the row opens a plan page in PlanActivity, and
 * tapping the gift text opens a shared GiftDialog. The gift tap stores the row index in
 * clientPosition. The dialog later reports the choice through onGiftChoose, and chooseGift uses
 * that index to post the gift and update the matching list entry.
 */
package com.dornera.insurance.view.remind;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonJsonArrayCallback;
import com.dornera.insurance.moder.remind.BirthdayRemind;
import com.dornera.insurance.view.WebViewActivity;
import com.dornera.insurance.widght.GiftDialog;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BirthdayRemindActivity extends ActivitySupport implements GiftDialog.OnGiftChooseLis {
    /**
     * Holds the rows in server order and backs commonAdapter; it is only ever appended to or
     * edited in place.
     */
    List<BirthdayRemind> list;
    CommonAdapter commonAdapter;
    GiftDialog giftDialog;
    private ListView listView;
    View.OnClickListener onClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_birthday_remind);
        // One dialog serves every row; which client it applies to is carried separately in
        // clientPosition.
        giftDialog = new GiftDialog(this, true);
        // A single listener shared by all rows, so the row index is read from the view tag that
        // convert sets on the info area.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // The intent has both an action string and an explicit target class, and the page
                // address carries the user's smid and the client's uid.
                Intent intent = new Intent("new_china_action_url_user_detail");
                intent.setClass(BMapManager.getContext(), WebViewActivity.class);
                intent.putExtra("uid", list.get(position).getUid());
                intent.putExtra("sex", list.get(position).getSex());
                intent.putExtra("age", list.get(position).getAge());
                intent.putExtra("name", list.get(position).getName());
                intent.putExtra("url", "https://static.service.example/winner2/html/customers/userDetail.html?smid=" + spu.getUserSMID() + "&uid=" + list.get(position).getUid());
                startActivity(intent);

            }
        };
        listView = (ListView) findViewById(R.id.list_view);
        list = new ArrayList<>();
        commonAdapter = new CommonAdapter<BirthdayRemind>(getApplicationContext(), R.layout.item_birthday_remind, list) {
            @Override
            protected void convert(ViewHolder viewHolder, BirthdayRemind item, int position) {
                viewHolder.setText(R.id.tv_name, item.getName());
                viewHolder.setText(R.id.tv_birth, item.getBirthday());
                // The tag is set on every bind so it always matches the position the view
                // currently shows.
                viewHolder.getView(R.id.ll_info).setTag(position);
                viewHolder.getView(R.id.ll_info).setOnClickListener(onClickListener);
                // the gift line chooses the gift for this client
                viewHolder.getView(R.id.tv_gift).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remembered here because the dialog's callback carries only the chosen
                        // option, not the row.
                        clientPosition = position;
                        giftDialog.show();
                    }
                });
                SpannableString msp = null;
                viewHolder.setText(R.id.tv_gift, item.getPremiums());
                // A surplus of "0" means the birthday is today, so the whole line is coloured red.
                // Otherwise the day count is enlarged.
                if (item.getSurplus().equals("0")) {
                    msp = new SpannableString("今天" + item.getAge() + "岁生日");
                    msp.setSpan((new ForegroundColorSpan(getResources().getColor(R.color.birth_red))), 0, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    msp = new SpannableString("还有" + item.getSurplus() + "天" + item.getAge() + "岁生日");
                    // enlarge the number of remaining days
                    msp.setSpan(new RelativeSizeSpan(2), 2, item.getSurplus().length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ((TextView) viewHolder.getView(R.id.tv_birth)).setText(msp);
                // Sex "0" gets the male placeholder and any other value the female one, shown
                // while the avatar at the image base plus headimg loads.
                if (item.getSex().equals("0")) {
                    Glide.with(mContext)
                            .load("https://api.service.example/image" + item.getHeadimg())
                            .placeholder(R.drawable.default_client_man)
                            .into((ImageView) viewHolder.getView(R.id.iv_avatar));
                } else {
                    Glide.with(mContext)
                            .load("https://api.service.example/image" + item.getHeadimg())
                            .placeholder(R.drawable.default_client_woman)
                            .into((ImageView) viewHolder.getView(R.id.iv_avatar));
                }
            }
        };

        setCenterText("生日");
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Name, sex and age are packed as JSON string values and URL-encoded into the user
                // parameter of the plan address.
                String userJson = "{" +
                        "\"name\":\"" + list.get(position).getName() + "\"," +
                        "\"sex\":\"" + list.get(position).getSex() + "\"," +
                        "\"age\":\"" + list.get(position).getAge() + "\"}";
                String url = "https://static.service.example/winner2/plan?smid=" + spu.getUserSMID() + "&user=" + URLEncoder.encode(userJson);
                Intent intent = new Intent(getApplicationContext(), PlanActivity.class);
                intent.putExtra("name", "计划书");
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        getGiftRemind();
    }

    /**
     * Posts only the user's smid. A null array shows the empty view; otherwise items are appended,
     * and the empty view is also shown if the list is still empty afterwards.
     */
    private void getGiftRemind() {
        OkHttpUtils.post()
                .url("https://api2.service.example/winner/users/remind/birthdays.json")
                .addParams("smid", spu.getUserSMID())
                .build()
                .execute(new CommonJsonArrayCallback(this) {
                    @Override
                    public void onSuccess(JsonArray dataJsonArray) throws Exception {
                        if (dataJsonArray == null) {
                            findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                        } else {
                            int size = dataJsonArray.size();
                            Gson gson = new Gson();
                            for (int i = 0; i < size; i++) {
                                JsonObject object = dataJsonArray.get(i).getAsJsonObject();
                                list.add(gson.fromJson(object, BirthdayRemind.class));
                            }
                            if (list.size() == 0) {
                                findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                            }
                            commonAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Sends type "1" and the gift code for the client at clientPosition. On success the gift is
     * stored on that entry and the rows are rebound.
     */
    private void chooseGift(int gift) {
        OkHttpUtils.post()
                .url("https://api2.service.example/winner/users/remind/gifts.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("uid", list.get(clientPosition).getUid())
                .addParams("type", "1")
                .addParams("gift", gift + "")
                .build()
                .execute(new CommonJsonArrayCallback(this) {
                    @Override
                    public void onSuccess(JsonArray dataJsonArray) throws Exception {
                        showShort("预选礼物成功");
                        // clientPosition is read again here when the response arrives, not when
                        // the request was built.
                        list.get(clientPosition).setGift(String.valueOf(gift));
                        commonAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Written by a row's gift tap and read by chooseGift both when building the request and in its
     * success callback.
     */
    int clientPosition;

    @Override
    public void onGiftChoose(int id) {
        // The first option sends gift code 2 and the second sends 1; any other id sends nothing.
        switch (id) {
            case R.id.tv_1:
                chooseGift(2);
                break;
            case R.id.tv_2:
                chooseGift(1);
                break;
        }
    }
}
