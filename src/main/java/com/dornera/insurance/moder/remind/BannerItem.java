/*
 * Holds one banner's type, link address and title as strings that can only be read through
 * getters.
 */
package com.dornera.insurance.moder.remind;

public class BannerItem {
    private String type;
    private String url;
    private String title;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
