/*
 * Shows a four-page image walkthrough, then, from the last page, opens login or the main screen
 * depending on whether a user SMID is stored. setUpView must run before addListener, because it
 * looks up the views that the listeners are attached to.
 */
package com.dornera.insurance.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dornera.insurance.R;
import com.dornera.insurance.adapter.GuideAdapter;
import com.dornera.insurance.base.ActivitySupport;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends ActivitySupport {
    private ViewPager guideViewPager;
    private Button guideButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        setUpView();
        addListener();
    }

    private void addListener() {
        // Only onPageSelected acts: the button is visible on the page at index 3, the fourth and
        // last page added in setUpView, and hidden on every other page.
        guideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                if (position == 3) {
                    guideButton.setVisibility(View.VISIBLE);
                } else {

                    guideButton.setVisibility(View.GONE);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no stored SMID login opens, otherwise the main screen; either way this
                // screen finishes, so back does not return to it.
                if(TextUtils.isEmpty(spu.getUserSMID())){
                    startActivity(new Intent(GuideActivity.this,LoginActivity.class));
                    finish();
                }else{
                    startActivity(new Intent(GuideActivity.this,MainActivity.class));
                    finish();
                }

            }
        });
    }

    private void setUpView() {
        guideButton = (Button) findViewById(R.id.guide_button);
        guideViewPager = (ViewPager) findViewById(R.id.guide_viewpage);
        // Each page is a plain ImageView with a drawable background, in page order; the index 3
        // check in addListener relies on there being exactly four.
        List<View> guides = new ArrayList<View>();
        ImageView img1 = new ImageView(this);

        img1.setBackgroundResource(R.drawable.guide1);
        guides.add(img1);
        ImageView img2 = new ImageView(this);
        img2.setBackgroundResource(R.drawable.guide2);
        guides.add(img2);
        ImageView img3 = new ImageView(this);
        img3.setBackgroundResource(R.drawable.guide3);
        guides.add(img3);
        ImageView img4 = new ImageView(this);
        img4.setBackgroundResource(R.drawable.guide4);
        guides.add(img4);
        GuideAdapter adapter = new GuideAdapter(guides);
        guideViewPager.setAdapter(adapter);
    }
}
