package com.dornera.insurance.moder;

/**
 * 家庭客户: a family, its grade (hitrate) and number of members; letter is the pinyin initial of
 * the name, check marks a chosen family.
 */
public class FamilyClientModel {
    private String uid;
    private String name;
    private String hitrate;
    private String members;
    private String letter;
    private boolean check;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getHitrate() {
        return hitrate;
    }

    public String getMembers() {
        return members;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
