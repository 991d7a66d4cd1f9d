/*
 * Lets the user pick one image as an avatar, uploads it, then routes to the next screen. Tapping
 * the image opens a single-image picker, whose result sets imagePath and a preview. The done
 * button drives a chain of three posts: upload the file, record the returned image path against
 * the user's SMID and save it locally, then ask whether the user is under review. A "true" answer
 * opens a web view of the review page. Any other answer, or a network error on that last call,
 * opens MainActivity, and every path through isReview finishes this activity.
 */
package com.dornera.insurance.view;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.moder.User;
import com.yongchun.library.view.ImageSelectorActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class SetAvatarActivity extends ActivitySupport implements View.OnClickListener {


    /**
     * Set only in onActivityResult; an empty value means nothing has been picked, which the done
     * button checks.
     */
    private String imagePath;
    private CircleImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);

        }
        setContentView(R.layout.activity_set_avatar);
        setCenterText("上传头像");
        // Hides the title bar's left view, so this screen offers no on-screen way back.
        getLeftView().setVisibility(View.GONE);
        imageView = (CircleImageView) findViewById(R.id.imageView);
        imageView.setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageView:

                // single-image selection mode
                ImageSelectorActivity.start(this, 1, ImageSelectorActivity.MODE_SINGLE, true, true, true);

                break;
            case R.id.btn_done:


                // Without a picked image, only a toast appears and nothing is sent.
                if (TextUtils.isEmpty(imagePath)) {
                    showShort("您还未上传头像");
                } else {
                    // The upload's file name is the last path segment: "/sdcard/DCIM/a.jpg" splits
                    // to "", "sdcard", "DCIM", "a.jpg" and sends "a.jpg". A path made only of
                    // separators splits to zero parts, which is why a fallback name is used.
                    String[] pathParts = imagePath.split(File.separator);
                    if(pathParts.length == 0) {
                        pathParts = new String[]{"myFile.jpg"};
                    }


                    OkHttpUtils.post()
                            .url("https://api.insurer-app.example/winner/users/one/image.json")
                            .addFile("file", pathParts[pathParts.length - 1], new File(imagePath))
                            .build()
                            .execute(new CommonCallback(SetAvatarActivity.this) {
                                @Override
                                public void onSuccess(JsonObject dataJsonObj) {

                                    // The server's stored image_path, not the local file path, is
                                    // what uploadFace sends and saves.
                                    uploadFace(dataJsonObj.get("image_path").getAsString());
                                }

                                @Override
                                public void onFail(JsonObject responseJsonObj) {
                                    super.onFail(responseJsonObj);
                                }
                            });



                }
                break;
        }
    }

    private void uploadFace(final String headimg) {
        OkHttpUtils.post()
                .url("https://api.insurer-app.example/winner/users/upload/face.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("headimg", headimg)
                .build()
                .execute(new CommonCallback(SetAvatarActivity.this) {
                    @Override
                    public void onSuccess(JsonObject dataJsonObj) throws Exception {

                        // A fresh User carrying only headimg is passed to saveUserInfo; how other
                        // stored fields are treated depends on that method.
                        User user = new User();
                        user.setHeadimg(headimg);
                        spu.saveUserInfo(user);

                        // Runs only after the face record succeeds; a failure goes to
                        // CommonCallback's onFail, and isReview is not called.
                        isReview();
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                    }
                });


    }


    private void isReview() {
        OkHttpUtils.post()
                .url("https://api.insurer-app.example/winner/users/is/review.json")
                .addParams("smid", spu.getUserSMID())
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback<JsonObject>() {

                    @Override
                    public JsonObject parseNetworkResponse(Response response, int id) throws Exception {
                        return new Gson().fromJson(response.body().string(),JsonObject.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network error is handled like a "false" answer and goes to the main
                        // screen.
                        startActivity(getMyIntent(null, MainActivity.class));
                        finish();
                    }

                    @Override
                    public void onResponse(JsonObject response, int id) {
                        // Only the exact string "true" in data opens the review page, whose URL
                        // carries the SMID as a query parameter.
                        if (response.get("data").getAsString().equals("true")) {
                            Intent intent = new Intent(getApplicationContext(),
                                    HistoryWebViewActivity.class);
                            intent.putExtra("url",
                                    "https://static.insurer-app.example/winner2/review/index.html?smid="+spu.getUserSMID());
                            startActivity(intent);
                            finish();
                        } else {
                            startActivity(getMyIntent(null, MainActivity.class));
                            finish();
                        }

                    }
                });





    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a REQUEST_IMAGE result with RESULT_OK is handled; cancelling the picker leaves
        // imagePath and the preview unchanged.
        if (resultCode == RESULT_OK && requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
            List<String> pathList = (ArrayList<String>) data.getSerializableExtra("outputList");
            // Single-image mode was requested, so the first entry of outputList is the chosen
            // file.
            imagePath = pathList.get(0);
            Glide.with(getApplicationContext()).load(imagePath).into(imageView);


        }


    }
}
