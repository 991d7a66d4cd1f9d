/*
 * Shows the user's wedding-anniversary reminders as a list and lets them preselect a gift for one
 * row. onCreate builds a shared click listener, the list adapter and a GiftDialog, then calls
 * getMemoryRemind, whose callback fills the shared list and refreshes the adapter. Tapping a row
 * stores its index in clientPosition and opens the dialog. The dialog answers through
 * onGiftChoose, which maps the tapped view to a gift code and posts it with chooseGift; on success
 * that code is written back into the same row. Tapping one of the up to two person panels in a row
 * opens a web page for that person.
 */
package com.dornera.insurance.view.remind;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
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
import com.dornera.insurance.moder.remind.DateRemind;
import com.dornera.insurance.moder.remind.Family;
import com.dornera.insurance.util.ClientInfoUtil;
import com.dornera.insurance.view.WebViewActivity;
import com.dornera.insurance.widght.GiftDialog;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class DateRemindActivity extends ActivitySupport implements GiftDialog.OnGiftChooseLis {
    private ListView listView;
    /**
     * One listener instance is shared by every row's two person panels; it tells them apart by
     * view id and finds the row through the view's tag.
     */
    private View.OnClickListener onClickListener;
    CommonAdapter commonAdapter;
    List<DateRemind> list;
    private GiftDialog giftDialog;
    /**
     * Index of the last tapped row. chooseGift reads it when it builds its request and again when
     * the server replies, so it always refers to the row that opened the dialog.
     */
    int clientPosition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_date_remind);

        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the row position stored in convert. client_layout maps to family
                // entry 0 and client_layout1 to entry 1.
                int position = (int) v.getTag();
                Intent intent = new Intent("new_china_action_url_user_detail");
                intent.setClass(BMapManager.getContext(), WebViewActivity.class);
                switch (v.getId()) {
                    case R.id.client_layout:
                        // client_layout is only visible when the family list has at least one
                        // entry, so get(0) has an element to read.
                        intent.putExtra("uid", list.get(position).getFamily().get(0).getUid());
                        intent.putExtra("name", list.get(position).getFamily().get(0).getName());
                        intent.putExtra("url", "https://static.app-backend.example/winner2/html/customers/userDetail.html?smid=" + spu.getUserSMID()
                                + "&uid=" + list.get(position).getFamily().get(0).getUid());
                        break;
                    case R.id.client_layout1:
                        // client_layout1 is only visible when the family list has at least two
                        // entries, which backs get(1).
                        intent.putExtra("uid", list.get(position).getFamily().get(1).getUid());
                        intent.putExtra("name", list.get(position).getFamily().get(1).getName());
                        intent.putExtra("url", "https://static.app-backend.example/winner2/html/customers/userDetail.html?smid=" + spu.getUserSMID()
                                + "&uid=" + list.get(position).getFamily().get(1).getUid());
                        break;
                }
                startActivity(intent);
            }
        };

        giftDialog = new GiftDialog(this, false);
        listView = (ListView) findViewById(R.id.list_view);
        list = new ArrayList<>();
        commonAdapter = new CommonAdapter<DateRemind>(this.getApplicationContext(),
                R.layout.item_date_remind, list) {
            @Override
            protected void convert(ViewHolder viewHolder, DateRemind item, int position) {
                // Tags and listeners are set again on every bind because ListView reuses item
                // views, so a reused view must carry its new position.
                viewHolder.getView(R.id.client_layout).setTag(position);
                viewHolder.getView(R.id.client_layout).setOnClickListener(onClickListener);
                viewHolder.getView(R.id.client_layout1).setTag(position);
                viewHolder.getView(R.id.client_layout1).setOnClickListener(onClickListener);
                // A panel is shown only when its family entry exists. For example, a row with one
                // family member shows client_layout and hides client_layout1.
                viewHolder.getView(R.id.client_layout).setVisibility(item.getFamily().size() > 0 ? View.VISIBLE : View.GONE);
                viewHolder.getView(R.id.client_layout1).setVisibility(item.getFamily().size() > 1 ? View.VISIBLE : View.GONE);
                // Name and avatar are filled only for entries that exist. The placeholder image
                // shows while the avatar loads or when it is missing.
                if (item.getFamily().size() > 0) {
                    Family family = item.getFamily().get(0);
                    viewHolder.setText(R.id.tv_h_name, family.getName());
                    Glide.with(DateRemindActivity.this.getApplicationContext())
                            .load("https://api.app-backend.example/image" + family.getHeadimg())
                            .placeholder(R.drawable.icon_husband)
                            .into((ImageView) viewHolder.getView(R.id.iv_h));
                }
                if (item.getFamily().size() > 1) {
                    Family family = item.getFamily().get(1);
                    Glide.with(DateRemindActivity.this.getApplicationContext())
                            .load("https://api.app-backend.example/image" + family.getHeadimg())
                            .placeholder(R.drawable.icon_wife)
                            .into((ImageView) viewHolder.getView(R.id.iv_w));
                    viewHolder.setText(R.id.tv_w_name, family.getName());
                }
                // A gift value of "0" gets the icon_gift image and orange-red text. Any other
                // value gets icon_gift_get and grey text. In both cases the label comes from
                // ClientInfoUtil.getGiftType.
                if (item.getGift().equals("0")) {
                    viewHolder.setImageResource(R.id.iv_gift, R.drawable.icon_gift);
                    ((TextView) viewHolder.getView(R.id.tv_gift)).setTextColor(Color.parseColor("#fc6336"));
                } else {
                    viewHolder.setImageResource(R.id.iv_gift, R.drawable.icon_gift_get);
                    ((TextView) viewHolder.getView(R.id.tv_gift)).setTextColor(Color.parseColor("#999999"));
                }
                viewHolder.setText(R.id.tv_gift, ClientInfoUtil.getGiftType(item.getGift()));
                SpannableString msp;
                // When surplus is "0", the whole line reads "wedding anniversary today" in red.
                // Otherwise the number of remaining days is inserted into the date_time string.
                if (item.getSurplus().equals("0")) {
                    msp = new SpannableString("今天结婚纪念日");
                    msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.birth_red)),
                            0,
                            msp.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    msp = new SpannableString(getString(R.string.date_time, item.getSurplus()));
                    // This enlarges the characters from index 2 to 2 plus the length of surplus to
                    // twice their size. It relies on date_time placing the number at offset 2. For
                    // example, surplus "15" enlarges indices 2 and 3.
                    msp.setSpan(new RelativeSizeSpan(2f), 2, item.getSurplus().length() + 2,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ((TextView) viewHolder.getView(R.id.tv_time)).setText(msp);
            }
        };
        setCenterText("结婚纪念日");
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The gift choice arrives later through onGiftChoose, so clientPosition is already
                // set by the time chooseGift reads it.
                giftDialog.show();
                clientPosition = position;
            }
        });
        getMemoryRemind();
    }

    /**
     * Posts the user's smid. Each element of the returned array is parsed with Gson into a
     * DateRemind and appended to the list, not replacing earlier rows. The empty-state view
     * appears on a null array or when no rows result.
     */
    private void getMemoryRemind() {
        OkHttpUtils.post()
                .url("https://api2.app-backend.example/winner/users/remind/memorials.json")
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
                                JsonObject jsonObject = dataJsonArray.get(i).getAsJsonObject();
                                list.add(gson.fromJson(jsonObject, DateRemind.class));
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
     * Sends the uid of the row at clientPosition, type "1" and the gift code. On success it stores
     * the code in that row and refreshes the adapter, so the icon and label update without
     * fetching the list again.
     */
    private void chooseGift(final int gift) {
        OkHttpUtils.post()
                .url("https://api2.app-backend.example/winner/users/remind/gifts.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("uid", list.get(clientPosition).getUid())
                .addParams("type", "1")
                .addParams("gift", gift + "")
                .build()
                .execute(new CommonJsonArrayCallback(this) {
                    @Override
                    public void onSuccess(JsonArray dataJsonArray) throws Exception {
                        showShort("预选礼物成功");
                        list.get(clientPosition).setGift(String.valueOf(gift));
                        commonAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onGiftChoose(int id) {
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
