/*
 * Holds one insurance policy record as strings, plus an array of AdditionalPolicyModel entries,
 * and lets Android pass it between components as a Parcelable. writeToParcel writes every field in
 * a fixed order, and the Parcel constructor reads them back in exactly that order, with extraneous
 * last. CREATOR hands that constructor to the framework. Adding, removing or reordering a field
 * has to be done the same way in both methods, or values slide into the wrong fields.
 */
package com.dornera.insurance.moder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Getters and setters only store and return the value, with no checks or conversions, so nulls and
 * blank strings pass through unchanged.
 */
public class Policy implements Parcelable {
    /**
     * Declared apart from the other fields, yet written and read first in the parcel.
     */
    private String uiid;

    public String getUiid() {
        return uiid;
    }

    public void setUiid(String uiid) {
        this.uiid = uiid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSmid() {
        return smid;
    }

    public void setSmid(String smid) {
        this.smid = smid;
    }

    public String getInsurancecode() {
        return insurancecode;
    }

    public void setInsurancecode(String insurancecode) {
        this.insurancecode = insurancecode;
    }

    public String getInsurancename() {
        return insurancename;
    }

    public void setInsurancename(String insurancename) {
        this.insurancename = insurancename;
    }

    public String getHomecontract() {
        return homecontract;
    }

    public void setHomecontract(String homecontract) {
        this.homecontract = homecontract;
    }

    public String getSigncontract() {
        return signcontract;
    }

    public void setSigncontract(String signcontract) {
        this.signcontract = signcontract;
    }

    public String getPolicynumber() {
        return policynumber;
    }

    public void setPolicynumber(String policynumber) {
        this.policynumber = policynumber;
    }

    public String getPolicyyears() {
        return policyyears;
    }

    public void setPolicyyears(String policyyears) {
        this.policyyears = policyyears;
    }

    public String getEffectivedate() {
        return effectivedate;
    }

    public void setEffectivedate(String effectivedate) {
        this.effectivedate = effectivedate;
    }

    public String getCoverage() {
        return coverage;
    }

    public void setCoverage(String coverage) {
        this.coverage = coverage;
    }

    public String getPolicyname() {
        return policyname;
    }

    public void setPolicyname(String policyname) {
        this.policyname = policyname;
    }

    public String getPolicybirthday() {
        return policybirthday;
    }

    public void setPolicybirthday(String policybirthday) {
        this.policybirthday = policybirthday;
    }

    public String getPolicysex() {
        return policysex;
    }

    public void setPolicysex(String policysex) {
        this.policysex = policysex;
    }

    public String getPolicyprovince() {
        return policyprovince;
    }

    public void setPolicyprovince(String policyprovince) {
        this.policyprovince = policyprovince;
    }

    public String getPolicycity() {
        return policycity;
    }

    public void setPolicycity(String policycity) {
        this.policycity = policycity;
    }

    public String getPolicyaddress() {
        return policyaddress;
    }

    public void setPolicyaddress(String policyaddress) {
        this.policyaddress = policyaddress;
    }

    public String getPolicymobile() {
        return policymobile;
    }

    public void setPolicymobile(String policymobile) {
        this.policymobile = policymobile;
    }

    public String getPolicyjob() {
        return policyjob;
    }

    public void setPolicyjob(String policyjob) {
        this.policyjob = policyjob;
    }

    public String getInsurename() {
        return insurename;
    }

    public void setInsurename(String insurename) {
        this.insurename = insurename;
    }

    public String getInsurebirthday() {
        return insurebirthday;
    }

    public void setInsurebirthday(String insurebirthday) {
        this.insurebirthday = insurebirthday;
    }

    public String getInsuresex() {
        return insuresex;
    }

    public void setInsuresex(String insuresex) {
        this.insuresex = insuresex;
    }

    public String getInsureprovince() {
        return insureprovince;
    }

    public void setInsureprovince(String insureprovince) {
        this.insureprovince = insureprovince;
    }

    public String getInsurecity() {
        return insurecity;
    }

    public void setInsurecity(String insurecity) {
        this.insurecity = insurecity;
    }

    public String getInsureaddress() {
        return insureaddress;
    }

    public void setInsureaddress(String insureaddress) {
        this.insureaddress = insureaddress;
    }

    public String getInsuremobile() {
        return insuremobile;
    }

    public void setInsuremobile(String insuremobile) {
        this.insuremobile = insuremobile;
    }

    public String getInsurejob() {
        return insurejob;
    }

    public void setInsurejob(String insurejob) {
        this.insurejob = insurejob;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getPayyears() {
        return payyears;
    }

    public void setPayyears(String payyears) {
        this.payyears = payyears;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSalesname() {
        return salesname;
    }

    public void setSalesname(String salesname) {
        this.salesname = salesname;
    }

    public String getSalesmobile() {
        return salesmobile;
    }

    public void setSalesmobile(String salesmobile) {
        this.salesmobile = salesmobile;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getSurplus() {
        return surplus;
    }

    public void setSurplus(String surplus) {
        this.surplus = surplus;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    /**
     * The fields fall into groups: identifiers, policy terms, two parallel sets of person details
     * with the policy and insure prefixes and the same suffixes (name, birthday, sex, province,
     * city, address, mobile, job), then payment, status, sales contact and timing values.
     */
    private String uid;
    private String smid;
    private String insurancecode;
    private String insurancename;
    private String homecontract;
    private String signcontract;
    private String policynumber;
    /**
     * Years, dates and amounts are all kept as text, so any parsing, arithmetic or formatting is
     * left to the caller.
     */
    private String policyyears;
    private String effectivedate;
    private String coverage;
    /**
     * Declared after coverage, and the parcel follows this declaration order, not the order of the
     * getters above.
     */
    private String premium;
    private String policyname;
    private String policybirthday;
    private String policysex;
    private String policyprovince; //			省
    private String policycity;   //			市
    private String policyaddress;
    private String policymobile;
    private String policyjob;
    private String insurename;
    private String insurebirthday;
    private String insuresex;
    private String insureprovince;  //省
    private String insurecity;//市
    private String insureaddress;
    private String insuremobile;
    private String insurejob;
    private String relation;
    private String paytype;//缴费方式
    private String payyears;//缴费年限
    private String status;
    private String channel; //		通道
    private String salesname;//	销售姓名
    private String salesmobile; //	销售手机
    private String createtime;
    /**
     * Kept as text like the rest; this class never turns it into a number.
     */
    private String surplus;//	距续费天数
    /**
     * May be null. The parcel round trip keeps a null array as null, because writeTypedArray marks
     * a null array and createTypedArray returns null for that mark.
     */
    private AdditionalPolicyModel[] extraneous;

    /**
     * Returns the stored array itself, so changes to its elements are seen through this object.
     */
    public AdditionalPolicyModel[] getExtraneous() {
        return extraneous;
    }

    public void setExtraneous(AdditionalPolicyModel[] extraneous) {
        this.extraneous = extraneous;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format: uiid first, then the remaining strings in declaration
        // order, then extraneous.
        dest.writeString(this.uiid);
        dest.writeString(this.uid);
        dest.writeString(this.smid);
        dest.writeString(this.insurancecode);
        dest.writeString(this.insurancename);
        dest.writeString(this.homecontract);
        dest.writeString(this.signcontract);
        dest.writeString(this.policynumber);
        dest.writeString(this.policyyears);
        dest.writeString(this.effectivedate);
        dest.writeString(this.coverage);
        dest.writeString(this.premium);
        dest.writeString(this.policyname);
        dest.writeString(this.policybirthday);
        dest.writeString(this.policysex);
        dest.writeString(this.policyprovince);
        dest.writeString(this.policycity);
        dest.writeString(this.policyaddress);
        dest.writeString(this.policymobile);
        dest.writeString(this.policyjob);
        dest.writeString(this.insurename);
        dest.writeString(this.insurebirthday);
        dest.writeString(this.insuresex);
        dest.writeString(this.insureprovince);
        dest.writeString(this.insurecity);
        dest.writeString(this.insureaddress);
        dest.writeString(this.insuremobile);
        dest.writeString(this.insurejob);
        dest.writeString(this.relation);
        dest.writeString(this.paytype);
        dest.writeString(this.payyears);
        dest.writeString(this.status);
        dest.writeString(this.channel);
        dest.writeString(this.salesname);
        dest.writeString(this.salesmobile);
        dest.writeString(this.createtime);
        dest.writeString(this.surplus);
        // Each element is written through its own writeToParcel with the same flags.
        dest.writeTypedArray(this.extraneous, flags);
    }

    /**
     * Leaves every field null; callers fill it through the setters.
     */
    public Policy() {
    }

    /**
     * Reads in the same sequence writeToParcel used. A string read out of turn would land in the
     * neighbouring field with no error raised.
     */
    protected Policy(Parcel in) {
        this.uiid = in.readString();
        this.uid = in.readString();
        this.smid = in.readString();
        this.insurancecode = in.readString();
        this.insurancename = in.readString();
        this.homecontract = in.readString();
        this.signcontract = in.readString();
        this.policynumber = in.readString();
        this.policyyears = in.readString();
        this.effectivedate = in.readString();
        this.coverage = in.readString();
        this.premium = in.readString();
        this.policyname = in.readString();
        this.policybirthday = in.readString();
        this.policysex = in.readString();
        this.policyprovince = in.readString();
        this.policycity = in.readString();
        this.policyaddress = in.readString();
        this.policymobile = in.readString();
        this.policyjob = in.readString();
        this.insurename = in.readString();
        this.insurebirthday = in.readString();
        this.insuresex = in.readString();
        this.insureprovince = in.readString();
        this.insurecity = in.readString();
        this.insureaddress = in.readString();
        this.insuremobile = in.readString();
        this.insurejob = in.readString();
        this.relation = in.readString();
        this.paytype = in.readString();
        this.payyears = in.readString();
        this.status = in.readString();
        this.channel = in.readString();
        this.salesname = in.readString();
        this.salesmobile = in.readString();
        this.createtime = in.readString();
        this.surplus = in.readString();
        // Must stay the last read, matching the final write.
        this.extraneous = in.createTypedArray(AdditionalPolicyModel.CREATOR);
    }

    /**
     * Android looks this up by the exact name CREATOR, which must be public, static and final.
     */
    public static final Parcelable.Creator<Policy> CREATOR = new Parcelable.Creator<Policy>() {
        @Override
        public Policy createFromParcel(Parcel source) {
            return new Policy(source);
        }

        @Override
        public Policy[] newArray(int size) {
            // The returned array holds only nulls until the framework fills it.
            return new Policy[size];
        }
    };
}
