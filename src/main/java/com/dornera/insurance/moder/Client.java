/*
 * Carries one client's profile as strings, plus the pinyin letters and a relation flag, and moves
 * it between screens as a Parcelable. writeToParcel writes the 27 strings and then relation as one
 * byte, and the Parcel constructor reads them back in exactly that order. CREATOR rebuilds
 * instances from a Parcel. Most fields have only getters, so their values come from the parcel or
 * from a mapper that writes fields directly. Setters exist for name, mobile, job, the two gift
 * fields, the three letters and relation.
 */
package com.dornera.insurance.moder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 客户. Mapped by Gson from the server's client objects and passed between screens as a Parcelable.
 * letter is the initial the list is grouped by, letter2 and letter3 the next letters of the pinyin
 * (for sorting); relation marks a client chosen in the relation lists.
 */
public class Client implements Parcelable {
    private String uid;
    private String name;
    private String mobile;
    /**
     * FriendAdapter reads "0" as the man placeholder and any other value as the woman one.
     */
    private String sex;
    private String age;
    private String headimg;
    /**
     * FriendAdapter shows badges for "A" and "B" and the C badge for anything else, null included.
     */
    private String grade;
    private String insured;
    private String birthday;
    private String homeprovince;
    private String homecity;
    private String province;
    private String city;
    private String area;
    private String address;
    private String job;
    private String idcard;
    private String income;
    private String mementodate;
    private String remark;
    private String coverage;
    private String premium;
    private String giftbirthday;
    private String giftmemorial;
    /**
     * FriendAdapter upper-cases the first character of this field to group rows and to place
     * headers, so the field must be non-null and non-empty wherever that list shows it.
     */
    private String letter;
    private String letter2;
    private String letter3;
    /**
     * The one non-string field; it is parcelled as a single byte.
     */
    private boolean relation;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getGrade() {
        return grade;
    }

    public String getInsured() {
        return insured;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getHomeprovince() {
        return homeprovince;
    }

    public String getHomecity() {
        return homecity;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getIncome() {
        return income;
    }

    public String getMementodate() {
        return mementodate;
    }

    public String getRemark() {
        return remark;
    }

    public String getCoverage() {
        return coverage;
    }

    public String getPremium() {
        return premium;
    }

    public String getGiftbirthday() {
        return giftbirthday;
    }

    public void setGiftbirthday(String giftbirthday) {
        this.giftbirthday = giftbirthday;
    }

    public String getGiftmemorial() {
        return giftmemorial;
    }

    public void setGiftmemorial(String giftmemorial) {
        this.giftmemorial = giftmemorial;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getLetter2() {
        return letter2;
    }

    public void setLetter2(String letter2) {
        this.letter2 = letter2;
    }

    public String getLetter3() {
        return letter3;
    }

    public void setLetter3(String letter3) {
        this.letter3 = letter3;
    }

    public boolean isRelation() {
        return relation;
    }

    public void setRelation(boolean relation) {
        this.relation = relation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel format. The Parcel constructor must read the same fields in
        // the same order, and a new field must go at the same place in both.
        dest.writeString(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.mobile);
        dest.writeString(this.sex);
        dest.writeString(this.age);
        dest.writeString(this.headimg);
        dest.writeString(this.grade);
        dest.writeString(this.insured);
        dest.writeString(this.birthday);
        dest.writeString(this.homeprovince);
        dest.writeString(this.homecity);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.area);
        dest.writeString(this.address);
        dest.writeString(this.job);
        dest.writeString(this.idcard);
        dest.writeString(this.income);
        dest.writeString(this.mementodate);
        dest.writeString(this.remark);
        dest.writeString(this.coverage);
        dest.writeString(this.premium);
        dest.writeString(this.giftbirthday);
        dest.writeString(this.giftmemorial);
        dest.writeString(this.letter);
        dest.writeString(this.letter2);
        dest.writeString(this.letter3);
        // true goes out as 1 and false as 0.
        dest.writeByte(this.relation ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves every string null and relation false until set.
     */
    public Client() {
    }

    protected Client(Parcel in) {
        // Reads the fields in writeToParcel's order. If one field is skipped or two are swapped,
        // every later field takes its neighbour's value.
        this.uid = in.readString();
        this.name = in.readString();
        this.mobile = in.readString();
        this.sex = in.readString();
        this.age = in.readString();
        this.headimg = in.readString();
        this.grade = in.readString();
        this.insured = in.readString();
        this.birthday = in.readString();
        this.homeprovince = in.readString();
        this.homecity = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.area = in.readString();
        this.address = in.readString();
        this.job = in.readString();
        this.idcard = in.readString();
        this.income = in.readString();
        this.mementodate = in.readString();
        this.remark = in.readString();
        this.coverage = in.readString();
        this.premium = in.readString();
        this.giftbirthday = in.readString();
        this.giftmemorial = in.readString();
        this.letter = in.readString();
        this.letter2 = in.readString();
        this.letter3 = in.readString();
        // Any non-zero byte reads back as true.
        this.relation = in.readByte() != 0;
    }

    /**
     * Android uses this public static CREATOR to rebuild a Client from a Parcel. newArray only
     * allocates an array of the given size with null elements.
     */
    public static final Parcelable.Creator<Client> CREATOR = new Parcelable.Creator<Client>() {
        @Override
        public Client createFromParcel(Parcel source) {
            return new Client(source);
        }

        @Override
        public Client[] newArray(int size) {
            return new Client[size];
        }
    };
}
