/*
 * Runs a feedback form with a locked phone field filled from the stored user, a text field, and a
 * grid of up to four picked images. The grid's first cell holds the DEFAULT placeholder, which
 * opens the image picker and is dropped once four images are chosen. On submit, the images are
 * compressed and uploaded one after another. Each path the server returns is stored in imageArray,
 * and the feedback itself is posted only after the last upload finishes. imageCount counts down
 * the uploads still to do and, with tempList, picks both the next file and the imageArray slot for
 * its result.
 */
package com.dornera.insurance.view.my;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.view.ImageActivity;
import com.yongchun.library.view.ImageSelectorActivity;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Description: 意见反馈
 */
public class FeedbackActivity extends ActivitySupport implements View.OnClickListener {
    /**
     * Holds this activity for the anonymous listeners and callbacks, which need it as their
     * context.
     */
    private ActivitySupport activitySupport;
    private ScrollView activityFeedback;

    private TextView tvImageNum;
    private GridView gridView;
    /**
     * Backs the grid adapter. While fewer than four images are picked, index 0 is the DEFAULT
     * placeholder, followed by the picked file paths.
     */
    private List<String> imageList;
    private CommonAdapter<String> commonAdapter;

    /**
     * Number of uploads still pending in the current submit. It is reset from tempList on each
     * commit.
     */
    private int imageCount;
    private final String DEFAULT = "default";
    /**
     * Four server image paths, one per captureimg parameter. Slots with no uploaded image stay as
     * empty strings.
     */
    private String[] imageArray;
    /**
     * Copy of imageList without the placeholder, taken at submit time so that uploading never
     * reads the list the grid shows.
     */
    List<String> tempList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }// title 不显示


        setContentView(R.layout.activity_feedback);
        imageArray = new String[]{"", "", "", ""};
        // The phone field is filled from the stored user and disabled, so the commit check on it
        // only fails if the user has no number stored.
        getEditText1().setEnabled(false);
        getEditText1().setText(spu.getUser().getMobile());

        activitySupport = this;
        imageList = new ArrayList<>();
        imageList.add(DEFAULT);
        activityFeedback = (ScrollView) findViewById(R.id.activity_feedback);
        tvImageNum = (TextView) findViewById(R.id.tv_image_num);
        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the placeholder cell opens the picker. Its limit is 5 minus the list size
                // because the list still counts the placeholder: with two images already picked
                // the size is 3, so up to 2 more can be chosen.
                if (position == 0 && imageList.get(position).equals(DEFAULT)) {
                    ImageSelectorActivity.start(activitySupport, 5 - imageList.size(), ImageSelectorActivity.MODE_MULTIPLE, true, true, false);
                } else {
                    // Any real image cell opens a viewer, passing the file path under "image".
                    Intent intent = getMyIntent("xx", ImageActivity.class);
                    intent.putExtra("image", imageList.get(position));
                    startActivity(intent);
                }
            }
        });
        commonAdapter = new CommonAdapter<String>(getApplicationContext(), R.layout.item_feed_back, imageList) {
            @Override
            protected void convert(ViewHolder viewHolder, String item, int position) {
                // The placeholder cell draws the add-picture icon, and every other cell loads its
                // file path through Glide.
                if (position == 0 && item.equals(DEFAULT)) {
                    Glide.with(activitySupport).load(R.drawable.add_pic).into((ImageView) viewHolder.getView(android.R.id.icon));
                } else {
                    Glide.with(activitySupport).load(item).into((ImageView) viewHolder.getView(android.R.id.icon));
                }
            }
        };
        gridView.setAdapter(commonAdapter);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        setCenterText(getString(R.string.my_9));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
            // The picker returns its chosen paths as a serialized list under "outputList". They
            // are appended after the existing entries.
            ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
            imageList.addAll(images);
            // Going over four entries means the placeholder plus four images. Removing index 0
            // drops the placeholder so no more can be added, and the count then equals the list
            // size. Otherwise the placeholder is subtracted: placeholder plus two images gives
            // size 3 and shows "2/4".
            if (imageList.size() > 4) {
                imageList.remove(0);
                tvImageNum.setText(imageList.size() + "/4");
            } else {
                tvImageNum.setText((imageList.size() - 1) + "/4");
            }
            commonAdapter.notifyDataSetChanged();
        }
    }


    private EditText getEditText() {
        return ((EditText) findViewById(R.id.edit_text));
    }

    private EditText getEditText1() {
        return ((EditText) findViewById(R.id.edit_text1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // Checks the phone field first and then the content field, and shows a prompt for
                // the first empty one. Uploading starts only when both are filled.
                if (TextUtils.isEmpty(getEditText1().getText().toString())) {
                    showShort("请输入手机号码");
                } else if (TextUtils.isEmpty(getEditText().getText().toString())) {
                    showShort("请输入意见内容");
                } else {
                    tempList = new ArrayList<>(imageList);
                    // Removes the first DEFAULT entry, if any. With four images the placeholder is
                    // already gone and nothing is removed.
                    tempList.remove(DEFAULT);
                    imageCount = tempList.size();
                    // With no images, imageCount is 0 and uploadImage goes straight to posting the
                    // form.
                    uploadImage();
                }
                break;
        }
    }

    private void uploadImage() {
        if (imageCount > 0) {
            // Next file index is size minus remaining count. With three images it runs 0, 1, 2 as
            // imageCount goes 3, 2, 1.
            final String imagePath = tempList.get(tempList.size() - imageCount);
            Luban.get(getApplicationContext())
                    .load(new File(imagePath))
                    .putGear(Luban.THIRD_GEAR)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            // The upload file name is the last segment of the original path. If
                            // splitting yields no parts, a fixed name is used instead.
                            String[] pathParts = imagePath.split(File.separator);
                            if(pathParts.length==0){
                                pathParts = new String[]{"myFile.jpg"};
                            }
                            OkHttpUtils.post()
                                    .url("https://api2.service.example/winner/users/one/image.json")
                                    .addFile("file", pathParts[pathParts.length - 1], file)
                                    .build()
                                    .execute(new CommonCallback(activitySupport) {
                                        @Override
                                        public void onSuccess(JsonObject dataJsonObj) {
                                            // Stores the returned path in the slot matching the
                                            // file just sent, before the decrement moves on. The
                                            // recursive call then starts the next upload, or posts
                                            // the form once imageCount hits 0.
                                            imageArray[tempList.size() - imageCount] = dataJsonObj.get("image_path").getAsString();
                                            imageCount--;
                                            uploadImage();
                                        }

                                        @Override
                                        public void onFail(JsonObject responseJsonObj) {
                                            super.onFail(responseJsonObj);
                                            // A failed upload stops the chain, so the feedback is
                                            // not posted. Pressing commit again rebuilds tempList
                                            // and restarts all uploads from the first image.
                                            showShort("图片上传失败，请重新提交");
                                        }
                                    });
                        }


                        @Override
                        public void onError(Throwable e) {
                            // If compression fails, the original uncompressed file is uploaded
                            // instead, with the same naming and chaining as the success path.
                            String[] pathParts = imagePath.split(File.separator);
                            if(pathParts.length==0){
                                pathParts = new String[]{"myFile.jpg"};
                            }
                            OkHttpUtils.post()
                                    .url("https://api2.service.example/winner/users/one/image.json")
                                    .addFile("file", pathParts[pathParts.length - 1], new File(imagePath))
                                    .build()
                                    .execute(new CommonCallback(activitySupport) {
                                        @Override
                                        public void onSuccess(JsonObject dataJsonObj) {
                                            imageArray[tempList.size() - imageCount] = dataJsonObj.get("image_path").getAsString();
                                            imageCount--;
                                            uploadImage();
                                        }

                                        @Override
                                        public void onFail(JsonObject responseJsonObj) {
                                            super.onFail(responseJsonObj);
                                            showShort("图片上传失败，请重新提交");
                                        }
                                    });
                        }
                    }).launch();
        } else {
            // Reached once every image is uploaded, or at once when there are none. Sends the user
            // id, phone, text and all four image slots, where unused slots are empty strings.
            OkHttpUtils
                    .post()
                    .url("https://api2.service.example/winner/users/save/feedback.json")
                    .addParams("smid", spu.getUserSMID())
                    .addParams("mobile", getEditText1().getText().toString())
                    .addParams("explain", getEditText().getText().toString())
                    .addParams("captureimg1", imageArray[0])
                    .addParams("captureimg2", imageArray[1])
                    .addParams("captureimg3", imageArray[2])
                    .addParams("captureimg4", imageArray[3])
                    .build()
                    .execute(new CommonCallback(null) {
                        // On success the screen closes. On failure it only shows a message and
                        // stays open, keeping the entered data.
                        @Override
                        public void onSuccess(JsonObject dataJsonObj) {
                            showShort("意见反馈成功");
                            finish();
                        }

                        @Override
                        public void onFail(JsonObject responseJsonObj) {
                            showShort("意见反馈失败");

                        }

                    });

        }
    }
}
