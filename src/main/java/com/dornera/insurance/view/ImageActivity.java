/*
 * Displays one image named by the "image" extra with Glide, showing the launcher icon until it
 * loads.
 */
package com.dornera.insurance.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;

public class ImageActivity extends ActivitySupport {
    ImageView imageView;
    String imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        imageView= (ImageView) findViewById(android.R.id.icon);
        imageUri=getIntent().getStringExtra("image");
        // Without an intent action the extra is appended to a fixed base address; with any action
        // it is loaded as a complete address.
        if(TextUtils.isEmpty(getIntent().getAction())){
            Glide.with(getApplicationContext()).load("https://api.policy-service.example/image"+imageUri).placeholder(R.mipmap.ic_launcher).into(imageView);
        }else{
            Glide.with(getApplicationContext()).load(imageUri).placeholder(R.mipmap.ic_launcher).into(imageView);

        }
    }
}
