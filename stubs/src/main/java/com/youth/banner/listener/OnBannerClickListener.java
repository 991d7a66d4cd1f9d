// Stand-in for the banner library: reports a tap on the banner; position counts from 1 (the first image is 1).
package com.youth.banner.listener;

public interface OnBannerClickListener {

    void OnBannerClick(int position);
}
