// Stand-in for the banner library: a FrameLayout that shows its images one at a time (loaded with Glide),
// moves to the next one every few seconds and on a sideways swipe, shows a row of dots for the current
// image, and reports a tap through OnBannerClickListener with the position counted from 1.
package com.youth.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.youth.banner.listener.OnBannerClickListener;

public class Banner extends FrameLayout {

    /** Banner style: no indicator. Any other style shows the dots. */
    public static final int NOT_INDICATOR = 0;
    /** Indicator gravities as the app passes them. */
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;

    private static final long DELAY_TIME = 3000;

    private final ImageView imageView;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;
    private Object[] images = new Object[0];
    private int current;
    private int bannerStyle = 1;
    private OnBannerClickListener listener;
    private boolean attached;
    private boolean swiped;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            showImage(current + 1);
            handler.postDelayed(this, DELAY_TIME);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        int padding = dp(8);
        indicator.setPadding(padding, padding, padding, padding);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (images.length > 1 && Math.abs(velocityX) > Math.abs(velocityY)) {
                    swiped = true;
                    showImage(velocityX < 0 ? current + 1 : current - 1);
                    restartAutoPlay();
                    return true;
                }
                return false;
            }
        });
        setClickable(true);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && images.length > 0) {
                    listener.OnBannerClick(current + 1);
                }
            }
        });
    }

    public void setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        indicator.setVisibility(bannerStyle == NOT_INDICATOR ? GONE : VISIBLE);
    }

    public void setIndicatorGravity(int type) {
        int horizontal;
        switch (type) {
            case LEFT:
                horizontal = Gravity.LEFT;
                break;
            case RIGHT:
                horizontal = Gravity.RIGHT;
                break;
            default:
                horizontal = Gravity.CENTER_HORIZONTAL;
                break;
        }
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.gravity = Gravity.BOTTOM | horizontal;
        indicator.setLayoutParams(params);
    }

    /** Image urls (or anything Glide loads); shows the first one and starts moving through them. */
    public void setImages(Object[] imagesUrl) {
        images = imagesUrl == null ? new Object[0] : imagesUrl;
        indicator.removeAllViews();
        for (int i = 0; i < images.length; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            indicator.addView(dot, params);
        }
        indicator.setVisibility(bannerStyle == NOT_INDICATOR || images.length < 2 ? GONE : VISIBLE);
        current = 0;
        if (images.length > 0) {
            showImage(0);
        } else {
            imageView.setImageDrawable(null);
        }
        restartAutoPlay();
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    private void showImage(int index) {
        if (images.length == 0) {
            return;
        }
        current = (index % images.length + images.length) % images.length;
        Glide.with(getContext().getApplicationContext()).load(images[current]).into(imageView);
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? 0xFFFFFFFF : 0x88FFFFFF);
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    private void restartAutoPlay() {
        handler.removeCallbacks(autoPlay);
        if (attached && images.length > 1) {
            handler.postDelayed(autoPlay, DELAY_TIME);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            swiped = false;
        }
        gestureDetector.onTouchEvent(event);
        if (swiped && event.getActionMasked() == MotionEvent.ACTION_UP) {
            // a swipe is not a tap
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
