/*
 * Shows the signed-in user's profile from the stored User and lets them replace the avatar and
 * phone number, plus a membership expiry line. An avatar change takes two requests: the picked
 * image file is uploaded first, and the server path it returns is then passed to uploadFace, which
 * saves it locally and posts an UpdateAvatarEvent. A phone change goes to ChangeMobileActivity
 * with request code 0, and the returned "mobile" extra replaces the shown number. checkVIP runs
 * once from onCreate.
 */
package com.dornera.insurance.view.my;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.event.UpdateAvatarEvent;
import com.dornera.insurance.moder.User;
import com.dornera.insurance.util.ClientInfoUtil;
import com.yongchun.library.view.ImageSelectorActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MyInfoActivity extends ActivitySupport implements View.OnClickListener {

    private RelativeLayout myAvatar, myPhoneNum;
    private TextView tv1, tv2, tv3, tv4;
    private ImageView ivAvatar;
    User user;
    private String imageStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_my_info);
        setCenterText("个人信息");
        user = spu.getUser();
        myAvatar = (RelativeLayout) findViewById(R.id.my_avatar);
        myAvatar.setOnClickListener(this);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        // The stored headimg path is appended to the image host base; the default avatar shows
        // until the image loads.
        Glide.with(this).load("https://api.appserver.example/image" + user.getHeadimg()).placeholder(R.drawable.icon_default_avatar).into(ivAvatar);
        tv1 = (TextView) findViewById(R.id.tv_1);
        tv1.setText(user.getName());
        myPhoneNum = (RelativeLayout) findViewById(R.id.my_phone_num);
        myPhoneNum.setOnClickListener(this);
        tv2 = (TextView) findViewById(R.id.tv_2);
        tv2.setText(user.getMobile());
        tv3 = (TextView) findViewById(R.id.tv_3);
        // The stored role code is turned into display text by ClientInfoUtil.
        tv3.setText(ClientInfoUtil.getRole(user.getRole()));
        tv4 = (TextView) findViewById(R.id.tv_4);
        tv4.setText(user.getTeamname());
        checkVIP();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_avatar:
                // Opens single-image selection; its result arrives in onActivityResult under
                // ImageSelectorActivity.REQUEST_IMAGE.
                ImageSelectorActivity.start(this, 1, ImageSelectorActivity.MODE_SINGLE, true, true, true);
                break;
            case R.id.my_phone_num:
                startActivityForResult(getMyIntent(null, ChangeMobileActivity.class), 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
            // Only the first selected path is used.
            ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
            imageStr = images.get(0);
            // The local file is shown at once, before the upload finishes.
            Glide.with(getApplicationContext()).load(imageStr).into(ivAvatar);
            // The last path segment becomes the upload file name, e.g. "/sdcard/DCIM/a.jpg" splits
            // into ["", "sdcard", "DCIM", "a.jpg"] and gives "a.jpg".
            String[] pathParts = imageStr.split(File.separator);
            // split returns an empty array when the path consists only of separators, so a fixed
            // name is used instead.
            if (pathParts.length == 0) {
                pathParts = new String[]{"myFile.jpg"};
            }
            OkHttpUtils.post().url("https://api2.appserver.example/winner/users/one/image.json")
                    .addFile("file", pathParts[pathParts.length - 1], new File(imageStr))
                    .build()
                    .execute(new CommonCallback(this) {
                        @Override
                        public void onSuccess(JsonObject dataJsonObj) {
                            // The server's stored path, not the local file path, is what gets
                            // saved as the avatar.
                            uploadFace(dataJsonObj.get("image_path").getAsString());
                        }

                        @Override
                        public void onFail(JsonObject responseJsonObj) {
                            super.onFail(responseJsonObj);
                        }
                    });
        }
        // Request code 0 is the phone-change screen started in onClick.
        if (resultCode == RESULT_OK && requestCode == 0)
            tv2.setText(data.getStringExtra("mobile"));
    }

    /**
     * Requests the expiry for the signed-in user's smid and writes it into tv_5 after a fixed
     * prefix. The callback is given null instead of this activity, unlike the other requests here.
     */
    private void checkVIP() {
        OkHttpUtils.post().url("https://api2.appserver.example/winner/users/sales/ifexpired.json")
                .addParams("smid", spu.getUserSMID())
                .build()
                .execute(new CommonCallback(null) {
                    @Override
                    public void onSuccess(JsonObject dataJsonObj) throws Exception {
                        ((TextView) findViewById(R.id.tv_5)).setText("至" + dataJsonObj.get("data").getAsString());
                    }
                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                    }
                });
    }

    private void uploadFace(final String imagePath) {
        OkHttpUtils.post().url("https://api2.appserver.example/winner/users/upload/face.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("headimg", imagePath)
                .build()
                .execute(new CommonCallback(this) {
                    @Override
                    public void onSuccess(JsonObject dataJsonObj) throws Exception {
                        // Only headimg is set on the new User handed to saveUserInfo; how it
                        // combines with the stored fields depends on that method.
                        User user = new User();
                        user.setHeadimg(imagePath);
                        spu.saveUserInfo(user);
                        showShort("修改头像成功");
                        // Any EventBus subscriber to UpdateAvatarEvent receives the new server
                        // path.
                        EventBus.getDefault().post(new UpdateAvatarEvent(imagePath));
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                    }
                });
    }
}
