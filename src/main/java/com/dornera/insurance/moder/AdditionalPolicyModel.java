/*
 * Holds the ten string fields of one rider and carries them between screens as a Parcelable.
 * writeToParcel writes all ten fields as strings, and the Parcel constructor reads them back in
 * the same order. CREATOR is the hook Android uses to rebuild an instance from a Parcel.
 */
package com.dornera.insurance.moder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 附加险: a rider of a policy (uiid), with its own id ueid.
 */
public class AdditionalPolicyModel implements Parcelable {
    private String ueid;
    private String uiid;
    private String smid;
    private String insurancecode;
    private String insurancename;
    private String policyyears;
    private String effectivedate;
    private String coverage;
    private String premium;
    private String payyears;

    public String getUeid() {
        return ueid;
    }

    public void setUiid(String uiid) {
        this.uiid = uiid;
    }

    public String getSmid() {
        return smid;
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

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public String getPayyears() {
        return payyears;
    }

    public void setPayyears(String payyears) {
        this.payyears = payyears;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flag is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order of the Parcel constructor. Adding or moving a field
        // on only one side shifts every later value into the wrong field.
        dest.writeString(this.ueid);
        dest.writeString(this.uiid);
        dest.writeString(this.smid);
        dest.writeString(this.insurancecode);
        dest.writeString(this.insurancename);
        dest.writeString(this.policyyears);
        dest.writeString(this.effectivedate);
        dest.writeString(this.coverage);
        dest.writeString(this.premium);
        dest.writeString(this.payyears);
    }

    /**
     * Leaves every field null until a setter or a mapper fills it.
     */
    public AdditionalPolicyModel() {
    }

    protected AdditionalPolicyModel(Parcel in) {
        // Reads the ten strings back in writeToParcel's order; a null written is read back as
        // null.
        this.ueid = in.readString();
        this.uiid = in.readString();
        this.smid = in.readString();
        this.insurancecode = in.readString();
        this.insurancename = in.readString();
        this.policyyears = in.readString();
        this.effectivedate = in.readString();
        this.coverage = in.readString();
        this.premium = in.readString();
        this.payyears = in.readString();
    }

    /**
     * Parcelable needs this public static CREATOR. newArray only allocates an array of the given
     * size with null elements.
     */
    public static final Parcelable.Creator<AdditionalPolicyModel> CREATOR = new Parcelable.Creator<AdditionalPolicyModel>() {
        @Override
        public AdditionalPolicyModel createFromParcel(Parcel source) {
            return new AdditionalPolicyModel(source);
        }

        @Override
        public AdditionalPolicyModel[] newArray(int size) {
            return new AdditionalPolicyModel[size];
        }
    };
}
