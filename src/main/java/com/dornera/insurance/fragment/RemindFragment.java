/*
 * Builds the remind screen: the layout is inflated, then onViewCreated sets up the banner, starts
 * the banner request and binds eight tiles, and that tile setup ends with a second request for
 * read flags. Both requests post the user's smid and fill shared fields from their callbacks.
 * getBanner rebuilds list and images and installs a banner click listener, while getRemindIsread
 * reveals the new-message markers for tiles one to five. onClick routes each tile to a screen or
 * web page, and for tiles one to five it also hides that tile's marker. The call order means
 * banner and every marker field are assigned before the request whose callback uses them is
 * started.
 */
package com.dornera.insurance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.FragmentSupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.callback.CommonJsonArrayCallback;
import com.dornera.insurance.moder.remind.BannerItem;
import com.dornera.insurance.view.WebViewActivity;
import com.dornera.insurance.view.remind.AddRemindActivity;
import com.dornera.insurance.view.remind.BirthdayRemindActivity;
import com.dornera.insurance.view.remind.DateRemindActivity;
import com.dornera.insurance.view.remind.PlanActivity;
import com.dornera.insurance.view.remind.PolicyRemindActivity;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class RemindFragment extends FragmentSupport implements View.OnClickListener {
    /**
     * getRemindIsread shows rlNewMsg1 to rlNewMsg5 and onClick hides them again; nothing in this
     * class changes rlNewMsg6 to rlNewMsg8 after they are looked up.
     */
    private View rlNewMsg1;
    private View rlNewMsg2;
    private View rlNewMsg3;
    private View rlNewMsg4;
    private View rlNewMsg5;
    private View rlNewMsg6;
    private View rlNewMsg7;
    private View rlNewMsg8;
    private TextView tvFilter;
    private TextView tvAdd;
    private Banner banner;
    /**
     * Each tile registers this fragment as its click listener in initView, and onClick tells them
     * apart by view id.
     */
    private FrameLayout flRemind1;
    private FrameLayout flRemind2;
    private FrameLayout flRemind3;
    private FrameLayout flRemind4;
    private FrameLayout flRemind5;
    private FrameLayout flRemind6;
    private FrameLayout flRemind7;
    private FrameLayout flRemind8;
    /**
     * Banner items from the latest successful getBanner response, each at the same index as its
     * image in images; null until that response arrives.
     */
    List<BannerItem> list;

    /**
     * Full image URLs handed to the banner; replaced as a whole on every response.
     */
    String[] images=null;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the activity's inflater with a null parent, so the container argument
        // is not used and the XML root's layout params are not resolved against it.
        return  LayoutInflater.from(getActivity()).inflate(R.layout.my,null);
    }
    private void getBanner() {
        OkHttpUtils.post().url("https://api2.insurance-app.example/winner/users/remind/advertises.json")
                .addParams("smid", spu.getUserSMID())
                .build().execute(new CommonJsonArrayCallback(null) {
            @Override
            public void onSuccess(JsonArray dataJsonArray) throws Exception {
                // Runs once per successful response. Index i fills both images[i] and list element
                // i from the same JSON object, so a banner position maps straight to its item. An
                // empty array leaves an empty banner and an empty list.
                int size= dataJsonArray.size();
                list= new ArrayList<>();
                images=new String[size];
                Gson gson=new Gson();
                for (int i=0;i<size;i++){
                    JsonObject jsonObject=dataJsonArray.get(i).getAsJsonObject();
                    // The image_url value is appended straight to the fixed host prefix with no
                    // separator added, so any separator has to come from image_url itself.
                    images[i]= "https://api.insurance-app.example/image"+ jsonObject.get("image_url").getAsString();
                    list.add(gson.fromJson(jsonObject,BannerItem.class));
                }
                banner.setImages(images);
                // The listener reads the list field when a click happens, so it always sees the
                // list left by the latest response.
                banner.setOnBannerClickListener(new OnBannerClickListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        position--; // the banner counts its items from 1
                        // After the shift, a click on the third image arrives as position 3 and
                        // reads list index 2. Only items whose type is the string "1" open a web
                        // view with their url and title; any other type does nothing.
                        if (list.get(position).getType().equals("1")){
                            Intent intent=new Intent(getContext(), WebViewActivity.class);
                            intent.putExtra("url",list.get(position).getUrl());
                            intent.putExtra("name",list.get(position).getTitle());
                            startActivity(intent);

                        }

                    }
                });
            }
        });
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //广告
        initBanner(view);
        // The response comes back later through the callback, and by then initBanner has already
        // assigned banner.
        getBanner();
        initView(view);
    }



    /**
     * Style and indicator gravity are set here, before getBanner's callback supplies images.
     */
    private void initBanner(View view) {
        banner = (Banner) view.findViewById(R.id.banner);
        //设置banner样式
        banner.setBannerStyle(1);
//设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(Banner.RIGHT)
        ;
    }
    /**
     * Looks up the add button and the eight tiles and registers this fragment as their click
     * listener; tvFilter is only looked up.
     */
    private void initView(View view) {
        tvFilter= (TextView) view.findViewById(R.id.tv_filter);
        tvAdd= (TextView) view.findViewById(R.id.tv_add);
        tvAdd.setOnClickListener(this);

        // Looks up the same id as initBanner, so banner still refers to the same widget.
        banner= (Banner) view.findViewById(R.id.banner);

        flRemind1= (FrameLayout) view.findViewById(R.id.fl_remind1);
        flRemind1.setOnClickListener(this);
        rlNewMsg1=view.findViewById(R.id.rl_new_msg1);
        flRemind2= (FrameLayout) view.findViewById(R.id.fl_remind2);
        flRemind2.setOnClickListener(this);
        rlNewMsg2=view.findViewById(R.id.rl_new_msg2);
        flRemind3= (FrameLayout) view.findViewById(R.id.fl_remind3);
        flRemind3.setOnClickListener(this);
        rlNewMsg3=view.findViewById(R.id.rl_new_msg3);
        flRemind4= (FrameLayout) view.findViewById(R.id.fl_remind4);
        flRemind4.setOnClickListener(this);
        rlNewMsg4=view.findViewById(R.id.rl_new_msg4);
        flRemind5= (FrameLayout) view.findViewById(R.id.fl_remind5);
        flRemind5.setOnClickListener(this);
        rlNewMsg5=view.findViewById(R.id.rl_new_msg5);
        flRemind6= (FrameLayout) view.findViewById(R.id.fl_remind6);
        flRemind6.setOnClickListener(this);
        rlNewMsg6=view.findViewById(R.id.rl_new_msg6);
        flRemind7= (FrameLayout) view.findViewById(R.id.fl_remind7);
        flRemind7.setOnClickListener(this);
        rlNewMsg7=view.findViewById(R.id.rl_new_msg7);
        flRemind8= (FrameLayout) view.findViewById(R.id.fl_remind8);
        flRemind8.setOnClickListener(this);
        rlNewMsg8=view.findViewById(R.id.rl_new_msg8);

        // Called last so every marker field is assigned before the response can write to it.
        getRemindIsread();

    }

    /**
     * Shows the root view while the menu is visible and hides it otherwise. Before the view exists
     * getView() is null, and only the superclass call runs.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (getView() != null)
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
    }


    /**
     * Maps response keys to markers: birthday to 1, policys to 2, memorial to 3, bevent to 4 and
     * systems to 5. A value of "0" shows that marker, and any other value leaves it as it was, so
     * this request never hides one. For example, a response with birthday "0" and every other key
     * "1" shows only marker 1.
     */
    private void getRemindIsread() {
        OkHttpUtils.post().url("https://api2.insurance-app.example/winner/users/remind/isread.json")
                .addParams("smid",spu.getUserSMID())
                .build().execute(new CommonCallback(null) {
            @Override
            public void onSuccess(JsonObject dataJsonObj) throws Exception {
                if (dataJsonObj.get("birthday").getAsString().equals("0")){
                    rlNewMsg1.setVisibility(View.VISIBLE);
                }
                if (dataJsonObj.get("policys").getAsString().equals("0")){
                    rlNewMsg2.setVisibility(View.VISIBLE);
                }
                if (dataJsonObj.get("memorial").getAsString().equals("0")){
                    rlNewMsg3.setVisibility(View.VISIBLE);
                }
                if (dataJsonObj.get("bevent").getAsString().equals("0")){
                    rlNewMsg4.setVisibility(View.VISIBLE);
                }

                if (dataJsonObj.get("systems").getAsString().equals("0")){
                    rlNewMsg5.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Tiles 1 to 5 launch their screen and then hide their marker; tiles 6 to 8 and the add button
     * only launch. Every web page gets the user's smid as a query parameter and a title in the
     * name extra.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_add:
                //添加提醒
                startActivity(new Intent(getContext(),AddRemindActivity.class));
                break;
            case R.id.fl_remind6:
                //计划书
                Intent intent=new Intent(getContext(), PlanActivity.class);
                intent.putExtra("name","计划书");
                intent.putExtra("url", "https://static.insurance-app.example/winner2/plan?smid=" + spu.getUserSMID());
                startActivity(intent);
                break;
            case R.id.fl_remind1:
                //生日提醒
                MobclickAgent.onEvent(getActivity(),"CLICK_REMIND_OF_BIRTHDAY");
                startActivity(new Intent(getContext(), BirthdayRemindActivity.class));
                // The marker is hidden only on screen and nothing here reports the read state, so
                // the next isread response decides it again.
                rlNewMsg1.setVisibility(View.GONE);
                break;
            case R.id.fl_remind2:
                //保单提醒
                MobclickAgent.onEvent(getActivity(),"CLICK_REMIND_OF_POLICY");
                startActivity(new Intent(getContext(), PolicyRemindActivity.class));
                rlNewMsg2.setVisibility(View.GONE);

                break;
            case R.id.fl_remind7:
                //海报
                Intent intent2 = new Intent(getContext(), WebViewActivity.class);
                intent2.putExtra("name", "海报");
                intent2.putExtra("url", "https://static.insurance-app.example/winner2/poster/?smid=" + spu.getUserSMID());
                startActivity(intent2);
                break;
            case R.id.fl_remind8:
                //贺卡
                Intent intent3 = new Intent(getContext(), WebViewActivity.class);
                intent3.putExtra("name", "贺卡");
                intent3.putExtra("url", "https://static.insurance-app.example/winner2/poster/cards.html?smid=" + spu.getUserSMID());
                startActivity(intent3);
                break;

            case R.id.fl_remind3:
                //纪念日提醒
                MobclickAgent.onEvent(getActivity(),"CLICK_REMIND_OF_ANNI");
                startActivity(new Intent(getContext(), DateRemindActivity.class));
                rlNewMsg3.setVisibility(View.GONE);
                break;
            case R.id.fl_remind4:
                //日程提醒
                MobclickAgent.onEvent(getActivity(),"CLICK_REMIND_OF_SCHEDULE");
                Intent intent1=new Intent(getContext(), WebViewActivity.class);
                // The intent names its target class explicitly and also carries this action
                // string, which the target activity can read.
                intent1.setAction("new_china_matter_remind");
                intent1.putExtra("name","事件消息");
                intent1.putExtra("url", "https://static.insurance-app.example/winner2/html/app/eventTips.html?smid=" + spu.getUserSMID());
                startActivity(intent1);
                rlNewMsg4.setVisibility(View.GONE);

                break;
            case R.id.fl_remind5:
                Intent intent4 = new Intent(getContext(),WebViewActivity.class);
                intent4.putExtra("name","消息回执");
                intent4.putExtra("url", "https://static.insurance-app.example/winner2/plan/msg/?" + "smid=" + spu.getUserSMID());
                startActivity(intent4);

                rlNewMsg5.setVisibility(View.GONE);
                break;

        }
    }
}
