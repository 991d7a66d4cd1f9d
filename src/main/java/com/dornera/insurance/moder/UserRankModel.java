package com.dornera.insurance.moder;

/**
 * An insured person's rank, as the premium trial offers them.
 */
public class UserRankModel {
    private String rankname;
    private String rankcode;

    public String getRankname() {
        return rankname;
    }

    public String getRankcode() {
        return rankcode;
    }
}
