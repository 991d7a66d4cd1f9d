/*
 * Carries one client's birthday reminder as strings: the identity, sex, age, birth date, avatar
 * and premiums are only read, while gift is the one field that can be set.
 */
package com.dornera.insurance.moder.remind;

/**
 * A client's coming birthday; surplus is the number of days left.
 */
public class BirthdayRemind {
    private String uid;
    private String name;
    private String sex;
    private String age;
    private String birthday;
    private String headimg;
    private String premiums;
    /**
     * Kept as a String, so any comparison or arithmetic on the days left has to parse it first.
     */
    private String surplus;
    private String gift;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getPremiums() {
        return premiums;
    }

    public String getSurplus() {
        return surplus;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }
}
