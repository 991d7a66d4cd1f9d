/*
 * Plain holder of the logged-in agent's profile as fifteen string fields, each with a getter and a
 * setter and no checks.
 */
package com.dornera.insurance.moder;

/**
 * 登录用户 (the agent). Mapped by Gson from the login data; every field stays null unless set,
 * so that SharePreferenceUtil.saveUserInfo keeps the stored value of a field the server left out.
 */
public class User {
    /**
     * Setting any field back to null returns it to the unset state, so passing such a User to
     * saveUserInfo keeps the stored value rather than clearing it.
     */
    private String address;
    private String agencycode;
    private String birthday;
    private String city;
    private String headimg;
    private String hiredate;
    private String initiali;
    private String mobile;
    private String name;
    private String province;
    private String role;
    private String sex;
    /**
     * Kept as the string the mapper gave; nothing here parses it as a number, so leading zeros and
     * non-digit values pass through unchanged.
     */
    private String smid;
    /**
     * Set separately from stid; changing one does not update the other.
     */
    private String teamname;
    private String stid;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAgencycode() {
        return agencycode;
    }

    public void setAgencycode(String agencycode) {
        this.agencycode = agencycode;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getHiredate() {
        return hiredate;
    }

    public void setHiredate(String hiredate) {
        this.hiredate = hiredate;
    }

    public String getInitiali() {
        return initiali;
    }

    public void setInitiali(String initiali) {
        this.initiali = initiali;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSmid() {
        return smid;
    }

    public void setSmid(String smid) {
        this.smid = smid;
    }

    public String getTeamname() {
        return teamname;
    }

    public void setTeamname(String teamname) {
        this.teamname = teamname;
    }

    public String getStid() {
        return stid;
    }

    public void setStid(String stid) {
        this.stid = stid;
    }
}
