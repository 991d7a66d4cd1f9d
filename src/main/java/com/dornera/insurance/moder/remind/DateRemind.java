package com.dornera.insurance.moder.remind;

import java.util.List;

/**
 * A coming wedding anniversary of a couple (family); surplus is the number of days left.
 */
public class DateRemind {
    private String uid;
    private String gift;
    private String surplus;
    private List<Family> family;

    public String getUid() {
        return uid;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public String getSurplus() {
        return surplus;
    }

    public List<Family> getFamily() {
        return family;
    }
}
