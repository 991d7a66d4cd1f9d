/*
 * Hosts the home screen: a radio group switches which fragment from HomeFragmentAdapter fills a
 * FrameLayout, starting at position 0. On creation it may fetch the user's weekly performance and
 * show it in a dialog. Choosing the second tab may fetch a client summary and show a second
 * dialog. Both requests send the stored SMID and run only when the SMID is set and a TimeUtil
 * check passes. The activity stays registered on the default EventBus from onCreate to onDestroy
 * so that a LogoutEvent closes it, and activity results are forwarded to the position-0 fragment.
 */
package com.dornera.insurance.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.adapter.HomeFragmentAdapter;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.event.LogoutEvent;
import com.dornera.insurance.util.TimeUtil;
import com.dornera.insurance.widght.ClientsSituationDialog;
import com.dornera.insurance.widght.WeekAchievementDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends ActivitySupport {

    /**
     * Filled only by a successful weekly-performance response; stays null until then.
     */
    String[] weekPer=null ;
    /**
     * Filled only by a successful client-summary response and read by showClientDialog.
     */
    String[] clientSituation;
    private RadioGroup radioGroup;
    private FrameLayout frameLayout;
    private HomeFragmentAdapter homeFragmentAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any other setup so a LogoutEvent posted during startup still reaches
        // onEventMainThread; onDestroy unregisters it.
        EventBus.getDefault().register(MainActivity.this);
        setContentView(R.layout.main);


        // setUpView must run before addListener, because the listener is attached to the
        // radioGroup that setUpView looks up.
        setUpView();
        addListener();
        getWeekPerformance();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void showDialog(){
        WeekAchievementDialog dialog = new WeekAchievementDialog();
        // Passes the seven-element array built in getWeekPerformance; the dialog reads it by
        // position, so the element order matters.
        dialog.setData(weekPer);
        dialog.show(getFragmentManager(), "home");


    }




    private void getWeekPerformance() {


        // Skips the request entirely when no SMID is stored or TimeUtil.isToday() returns false,
        // so no dialog appears in those cases.
        if (!TextUtils.isEmpty(spu.getUserSMID()) && (TimeUtil.isToday())) {
            OkHttpUtils.post()
                    .url("https://api.insurer-app.example/winner/users/week/performance.json")
                    .addParams("smid", spu.getUserSMID())
                    .build()
                    .execute(new CommonCallback(this) {
                        @Override
                        public void onSuccess(JsonObject dataJsonObj) {

                            String week;
                            // The if_week flag picks the label: "1" gives 本周 (this week), and any
                            // other value gives 上周 (last week).
                            if (dataJsonObj.get("if_week").getAsString().equals("1")) {
                                week="本周";
                            } else {
                                week="上周";
                            }
                            // The order is week label, position, picture, new_visit, old_visit,
                            // sign_bills, new_customer. For a key absent from the response, get
                            // returns null and getAsString throws before the dialog is shown.
                            weekPer = new String[]{week,
                                    dataJsonObj.get("position").getAsString(),
                                    dataJsonObj.get("picture").getAsString(),
                                    dataJsonObj.get("new_visit").getAsString(),
                                    dataJsonObj.get("old_visit").getAsString(),
                                    dataJsonObj.get("sign_bills").getAsString(),
                                    dataJsonObj.get("new_customer").getAsString()};

                                showDialog();


                        }

                        @Override
                        public void onFail(JsonObject responseJsonObj) {
                            super.onFail(responseJsonObj);
                        }
                    });

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result always goes to the position-0 fragment, whichever tab is showing. That
        // fragment is first made primary and the update finished, so the instance exists before
        // the call.
        Fragment fragment = (Fragment) homeFragmentAdapter.instantiateItem(frameLayout, 0);
        homeFragmentAdapter.setPrimaryItem(frameLayout, 0, fragment);
        homeFragmentAdapter.finishUpdate(frameLayout);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    private void setUpView() {

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        frameLayout = (FrameLayout) findViewById(R.id.layout_content);


        // Built on the support fragment manager, while both dialogs use getFragmentManager.
        homeFragmentAdapter = new HomeFragmentAdapter(getSupportFragmentManager());
        // Shows the first tab at start, using the same instantiate, set-primary and finishUpdate
        // sequence as the tab listener.
        Fragment fragment = (Fragment) homeFragmentAdapter.instantiateItem(frameLayout, 0);
        homeFragmentAdapter.setPrimaryItem(frameLayout, 0, fragment);
        homeFragmentAdapter.finishUpdate(frameLayout);
    }

    private void addListener() {

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Starts at 0, so an unmatched checkedId falls to the default branch and shows the
                // first tab.
                int position = 0;
                switch (checkedId) {
                    case R.id.radio_button1:
                        position = 0;
                        break;
                    case R.id.radio_button2:
                        position = 1;
                        // Only the second tab triggers a network fetch. It runs each time that
                        // button becomes checked, subject to the checks in getClientPerformance.
                        getClientPerformance();
                        break;
                    case R.id.radio_button3:
                        position = 2;
                        break;
                    case R.id.radio_button4:
                        position = 3;
                        break;
                    default:
                        break;
                }
                // Swaps the content for the chosen position; all four tabs share this path.
                Fragment fragment = (Fragment) homeFragmentAdapter.instantiateItem(frameLayout, position);
                homeFragmentAdapter.setPrimaryItem(frameLayout, position, fragment);
                homeFragmentAdapter.finishUpdate(frameLayout);

            }
        });
    }


    @Subscribe
    public void onEventMainThread(LogoutEvent message) {
        // Any logout posted on the bus closes this screen.
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }


    private void showClientDialog(){
        ClientsSituationDialog dialog = new ClientsSituationDialog();
        dialog.setData(clientSituation);
        dialog.show(getFragmentManager(), "client");


    }

    private void getClientPerformance() {

        // Gated like the weekly fetch, but on TimeUtil.isToday2(), so the two dialogs can appear
        // under different conditions.
        if (!TextUtils.isEmpty(spu.getUserSMID()) && (TimeUtil.isToday2())) {
            OkHttpUtils.post()
                 .url("https://api.insurer-app.example/winner/users/improve/customer.json")
                    .addParams("smid", spu.getUserSMID())
                    .build()
                    .execute(new CommonCallback(null) {
                        @Override
                        public void onSuccess(JsonObject dataJsonObj) {

                            // Holds the A, B and C values followed by an empty fourth entry, so
                            // the dialog always receives a four-element array.
                            clientSituation = new String[]{dataJsonObj.get("A").getAsString(),
                                    dataJsonObj.get("B").getAsString(),
                                    dataJsonObj.get("C").getAsString(),
                                    ""};

                                showClientDialog();


                        }

                        @Override
                        public void onFail(JsonObject responseJsonObj) {
                            super.onFail(responseJsonObj);
                        }
                    });

        }

    }

}
