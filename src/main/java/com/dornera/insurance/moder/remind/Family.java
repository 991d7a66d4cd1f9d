/*
 * Holds one family member's uid, name and avatar image address as strings that can only be read
 * through getters.
 */
package com.dornera.insurance.moder.remind;

public class Family {
    private String uid;
    private String name;
    private String headimg;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getHeadimg() {
        return headimg;
    }
}
