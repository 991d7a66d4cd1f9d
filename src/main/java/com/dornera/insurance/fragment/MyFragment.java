/*
 * Builds the profile page: it shows the stored user's avatar, name and a job title that depends on
 * the role, and sends taps on its rows to other screens, analytics events or network calls. Role
 * codes read from spu set the labels during setup and pick where the team row leads at tap time.
 * One row asks the server whether a review page is available. Another checks the app version and
 * may download a package into the cache directory, compare its signing certificates with the
 * installed app's and hand it to the system installer. Avatar changes arrive as EventBus events,
 * and registration follows the view's lifetime.
 */
package com.dornera.insurance.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.FragmentSupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.event.UpdateAvatarEvent;
import com.dornera.insurance.moder.User;
import com.dornera.insurance.view.LoginActivity;
import com.dornera.insurance.view.ShopWebViewActivity;
import com.dornera.insurance.view.my.AboutActivity;
import com.dornera.insurance.view.my.CalculationActivity;
import com.dornera.insurance.view.my.FeedbackActivity;
import com.dornera.insurance.view.my.GroupContactActivity;
import com.dornera.insurance.view.my.MyAchiveActivity;
import com.dornera.insurance.view.my.MyCourseActivity;
import com.dornera.insurance.view.my.MyInfoActivity;
import com.dornera.insurance.view.my.MyTeamActivity;
import com.dornera.insurance.view.my.OrganizationActivity;
import com.dornera.insurance.widght.IOSAlertDialog;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 更多
 */
public class MyFragment extends FragmentSupport implements View.OnClickListener {

    private ImageView ivAvatar;
    private LinearLayout myInfo;
    private TextView tvJob;
    private TextView tvName;
    private TextView tv0;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tv6;
    private TextView tv7;
    private TextView tv8;
    /**
     * Snapshot of the stored user taken in onViewCreated and never reloaded here; later avatar
     * changes come through onEventMainThread instead.
     */
    private User user;

    /**
     * Prompt for an optional update, built by the first check that finds one and reused by every
     * later check.
     */
    private IOSAlertDialog iOSAlertDialog;

    /**
     * Download progress dialog, replaced on each downFile call and cancelled on failure, on a
     * signature mismatch or before install.
     */
    ProgressDialog m_progressDlg;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so each view creation pairs with one
        // destruction; EventBus throws if the same subscriber registers twice without
        // unregistering in between.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.more, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        myInfo = (LinearLayout) view.findViewById(R.id.my_info);
        myInfo.setOnClickListener(this);

        ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);


        //加载头像
        user = spu.getUser();

        // The stored headimg is appended directly to the image host prefix with no separator
        // added; onEventMainThread builds avatar addresses the same way.
        String url = "https://api.appserver.example/image"+user.getHeadimg();

        Glide.with(getContext()).load(url).into(ivAvatar);

        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvName.setText(user.getName());
        tvJob = (TextView) view.findViewById(R.id.tv_job);
        tv0 = (TextView) view.findViewById(R.id.tv_0);
        tv0.setOnClickListener(this);
        tv1 = (TextView) view.findViewById(R.id.tv_1);
        tv1.setOnClickListener(this);
        tv2 = (TextView) view.findViewById(R.id.tv_2);
        tv2.setOnClickListener(this);
        tv3 = (TextView) view.findViewById(R.id.tv_3);
        tv3.setOnClickListener(this);
        tv4 = (TextView) view.findViewById(R.id.tv_4);
        tv4.setOnClickListener(this);
        tv5 = (TextView) view.findViewById(R.id.tv_5);
        tv5.setOnClickListener(this);
        tv6 = (TextView) view.findViewById(R.id.tv_6);
        tv6.setOnClickListener(this);
        tv7 = (TextView) view.findViewById(R.id.tv_7);
        tv7.setOnClickListener(this);
        tv8 = (TextView) view.findViewById(R.id.tv_8);
        tv8.setOnClickListener(this);
        view.findViewById(R.id.logout).setOnClickListener(this);

        // The role must not be null, because a switch on a null String throws
        // NullPointerException. Codes other than "1", "2" and "3" leave tv4, tvJob and tv7 as the
        // layout defines them. Only role "1" makes tv7 visible here. Roles "2" and "3" build their
        // labels by joining the stored team name with fixed text.
        String role = spu.getRole();

        switch (role){
            case "1": //部经理
                tv7.setVisibility(View.VISIBLE);
                tvJob.setText("示例公司部经理");
                tv4.setText("老板的团队绩效");
                break;
            case "2": //主任
                tv4.setText(spu.getTeamName()+"团队");
                tvJob.setText("示例公司"+spu.getTeamName()+"业务主任");
                break;
            case "3":
                tv4.setText(spu.getTeamName()+"成员");
                tvJob.setText("示例公司"+spu.getTeamName()+"客户经理");
                break;
        }


    }

    @Override
    public void onClick(View v) {
        // Rows are matched by view id, and a click from any id not listed does nothing.
        switch (v.getId()) {
            case R.id.tv_1:
                MobclickAgent.onEvent(getActivity(),"CLICK_MY_ACHIVE");
                Intent intent1 = new Intent(getContext(), MyAchiveActivity.class);
                // Passes the row's current label under the "name" extra.
                intent1.putExtra("name", tv1.getText().toString());
                startActivity(intent1);
                break;
            case R.id.tv_4:
                MobclickAgent.onEvent(getActivity(),"CLICK_MY_TEAM_ACHIEVE");
                //[@"1":老板，@"2":主任,@"3":行员]
                String role = spu.getRole();

                switch (role){
                    case "1": //部经理
                        Intent intent = new Intent(getContext(), OrganizationActivity.class);
                        intent.putExtra("name", tv4.getText().toString());
                        intent.setAction("xx");
                        startActivity(intent);
                        break;
                    case "2": //主任
                        Intent intent4 = new Intent(getContext(), MyTeamActivity.class);
                        intent4.putExtra("name", spu.getTeamName());
                        startActivity(intent4);
                        break;
                    case "3":
                        startActivity(new Intent(getContext(), GroupContactActivity.class));
                        break;
                }

                break;
            case R.id.tv_2:
                MobclickAgent.onEvent(getActivity(),"CLICK_MY_MALL");
                Intent intent2 = new Intent(getContext(), ShopWebViewActivity.class);
                intent2.putExtra("name", "商城");
                // The user's smid is appended as the query value of the shop page the web screen
                // loads.
                intent2.putExtra("url", "https://static.appserver.example/winner2/html/shop/index.html?smid="+spu.getUserSMID());
                startActivity(intent2);
                break;
            case R.id.tv_3:
                MobclickAgent.onEvent(getActivity(),"CLICK_MY_COMMISSION_CAL");
                startActivity(new Intent(getContext(), CalculationActivity.class));
                break;
            case R.id.tv_5:
                checkUpdate();
                break;
            case R.id.tv_0:
                isReview();
                break;
            case R.id.tv_6:
                startActivity(new Intent(getContext(), AboutActivity.class));
                break;
            case R.id.my_info:
                startActivity(new Intent(getContext(), MyInfoActivity.class));
                break;
            case R.id.tv_7:
                startActivity(new Intent(getContext(), OrganizationActivity.class));
                break;
            case R.id.tv_8:
                MobclickAgent.onEvent(getActivity(),"CLICK_MY_FEEDBACK");
                startActivity(new Intent(getContext(), FeedbackActivity.class));
                break;
            case R.id.logout:
                MobclickAgent.onEvent(getActivity(),"CLICK_MY_LOG_OUT");
                // The positive button clears the stored session, finishes the host activity and
                // opens LoginActivity. The negative button's listener is empty.
                IOSAlertDialog logoutDialog = new IOSAlertDialog(getContext()).builder();
                logoutDialog.setTitle("提示").setMsg("确定要退出吗")
                        .setPositiveButton("", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                spu.logout();
                                // finish only schedules the activity's destruction, so the
                                // fragment is still attached when startActivity runs on the next
                                // line.
                                getActivity().finish();
                                startActivity(new Intent(getContext(), LoginActivity.class));
                            }
                        })
                        .setNegativeButton("", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            }
                        });
                logoutDialog.show();
                break;
        }
    }


    //是否已审核
    private void isReview() {
        // Posts the user's smid and parses the raw response body into a JsonObject. onResponse
        // treats only a "data" value whose string form is exactly "true" as approved: it then
        // opens MyCourseActivity with tv0's label and a review page that carries the smid. Any
        // other value shows an information dialog instead. A network failure ends in onError,
        // which shows a short toast.
        OkHttpUtils
                .post()
                .url("https://api2.appserver.example/winner/users/is/review.json")
                .addParams("smid", spu.getUserSMID())
                .build()
                .execute(new Callback<JsonObject>() {
                    @Override
                    public JsonObject parseNetworkResponse(Response response, int id) throws Exception {
                        return new Gson().fromJson(response.body().string(), JsonObject.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showShort("服务器出现异常，稍后重试");
                    }

                    @Override
                    public void onResponse(JsonObject response, int id) {
                        if (response.get("data").getAsString().equals("true")) {
                            Intent intent = new Intent(getContext(), MyCourseActivity.class);
                            intent.putExtra("name", tv0.getText().toString());
                            intent.putExtra("url", "https://static.appserver.example/winner2/review/index.html?smid=" + spu.getUserSMID());
                            startActivity(intent);
                        } else {
                            new IOSAlertDialog(getActivity()).builder().setTitle("会员提示").setMsg(
                                    "亲~您的数据资料不足，无法生成您的个人历程，继续努力哦~")
                                    .setPositiveButton("", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                        }
                    }
                });
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // getView is null before onCreateView returns and after the view is destroyed, so this
        // guard skips those calls. Otherwise the whole page is set to GONE whenever this fragment
        // is not the menu page being shown.
        if (getView() != null) {
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void checkUpdate(){

        // Requests the current version record for platform "1"; onSuccess then chooses between
        // doing nothing, a forced download and an optional prompt.
        OkHttpUtils
                .get()
                .url("https://api2.appserver.example/winner/app/get/version.json")
                .addParams("platform", "1")
                .build()
                .execute(new CommonCallback(getActivity()) {

                    @Override
                    public void onSuccess(final JsonObject dataJsonObj) throws Exception {
                        //判断是否要更新

                        int serverCode = Integer.parseInt(dataJsonObj.get("version").getAsString());
                        // Both codes are compared as integers: a server version of "12" against an
                        // installed versionCode of 11 goes on to update, while "11" or lower only
                        // shows the up-to-date toast. parseInt throws on a version that is not
                        // numeric.
                        int androidCode = getContext().getPackageManager().
                                getPackageInfo(getContext().getPackageName(), 0).versionCode;

                        if (serverCode <= androidCode) {
                            showShort("当前已经是最新版本");
                            return;
                        }

                        // A compulsion value of exactly "1" starts the download at once without
                        // asking; any other value leads to the prompt.
                        if (dataJsonObj.get("compulsion").getAsString().equals("1")) {
                            //强制更新
                            downFile(dataJsonObj.get("url").getAsString());
                        } else {
                            // The dialog is built only once, so its message and its download
                            // address come from the response that built it, even when later checks
                            // return different values.
                            if (iOSAlertDialog == null){
                                iOSAlertDialog = new IOSAlertDialog(getContext()).builder();

                                iOSAlertDialog.setTitle("发现新版本").setMsg(dataJsonObj.get("info").getAsString())
                                        .setPositiveButton("", new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                downFile(dataJsonObj.get("url").getAsString());
                                            }

                                        })
                                        .setNegativeButton("", new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                            }
                                        });
                            }
                            iOSAlertDialog.show();
                        }
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                    }

                });
    }

    private  void downFile(String url) {

        // Not cancellable by the back key or by touching outside, so it stays until the download
        // fails or the package is handled.
        m_progressDlg = new ProgressDialog(getActivity());
        m_progressDlg.setCancelable(false);
        m_progressDlg.setCanceledOnTouchOutside(false);
        m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_progressDlg.setIndeterminate(false);
        m_progressDlg.setTitle("正在下载");
        m_progressDlg.setMessage("请稍后");

        m_progressDlg.show();

        // Saved under the same file name, app_update.jar, in the app's cache directory on every
        // download.
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(getContext().getCacheDir().getAbsolutePath(), "app_update.jar") {
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // progress is a fraction from 0 to 1 and is scaled to the dialog's 0–100 bar; for
                // example, 0.37 becomes 37.
                m_progressDlg.setProgress((int) (100 * progress));
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                m_progressDlg.cancel();
                Toast.makeText(getActivity(), "更新失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(File response, int id) {
                // The file is installed only if it names this app's package and is signed with
                // exactly the installed certificates; otherwise it is deleted and a failure toast
                // is shown.
                if (matchesInstalledSignature(getContext(), response)) {
                    install(response);
                } else {
                    m_progressDlg.cancel();
                    response.delete();
                    Toast.makeText(getActivity(), "更新失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns false when the archive can't be parsed, has no signatures or names a different
     * package, and also when the installed package can't be found. Otherwise it compares the two
     * certificate sets. For example, installed {A} against archive {A} gives true, while archive
     * {A, B} or {B} gives false.
     */
    public static boolean matchesInstalledSignature(Context context, File file) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !packageName.equals(archive.packageName)) {
            return false;
        }
        try {
            Signature[] installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            // Comparing as sets ignores order and repeated entries, so only the set of distinct
            // certificates has to match.
            return installed != null
                    && new HashSet<>(Arrays.asList(installed)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    @Subscribe
    public void onEventMainThread(UpdateAvatarEvent updateAvatarEvent) {
        // Uses the same address prefix as onViewCreated and shows the grey placeholder while the
        // new image loads.
        Glide.with(getContext()).load("https://api.appserver.example/image"+updateAvatarEvent.avatarUrl).placeholder(R.drawable.mine_grey).into(ivAvatar);
    }

    private void install(File file) {
        // Closes the download dialog before leaving the screen.
        m_progressDlg.cancel();
        // the package stays in the app's own storage, where no other app can write; the installer may read it
        file.setReadable(true, false);
        // An ACTION_VIEW intent with the package-archive MIME type hands the file to the system
        // installer, and the host activity is then finished.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
        getActivity().finish();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so a destroyed view gets no more avatar
        // events.
        EventBus.getDefault().unregister(this);
    }
}
