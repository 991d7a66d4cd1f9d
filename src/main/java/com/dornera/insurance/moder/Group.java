package com.dornera.insurance.moder;

/**
 * A team (stid, tname) and its number of members.
 */
public class Group {
    private String stid;
    private String tname;
    private String member_count;

    public String getStid() {
        return stid;
    }

    public String getTname() {
        return tname;
    }

    public String getMember_count() {
        return member_count;
    }
}
