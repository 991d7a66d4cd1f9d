/*
 * Holds one team member's id, name, role and avatar, plus a move flag, and passes them between
 * screens as a Parcelable. writeToParcel writes the four strings and then move as one byte, and
 * the Parcel constructor reads them back in that same order.
 */
package com.dornera.insurance.moder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of a team; role "2" is the leader. move marks a member chosen to be moved.
 */
public class GroupItem implements Parcelable {
    private String smid;
    private String name;
    private String role;
    private String headimg;
    /**
     * Parcelled as one byte, 1 for true and 0 for false; any non-zero byte reads back as true.
     */
    private boolean move;

    public String getSmid() {
        return smid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getHeadimg() {
        return headimg;
    }

    public boolean isMove() {
        return move;
    }

    public void setMove(boolean move) {
        this.move = move;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor field by field and in order, or later values land in
        // the wrong fields.
        dest.writeString(this.smid);
        dest.writeString(this.name);
        dest.writeString(this.role);
        dest.writeString(this.headimg);
        dest.writeByte(this.move ? (byte) 1 : (byte) 0);
    }

    public GroupItem() {
    }

    protected GroupItem(Parcel in) {
        this.smid = in.readString();
        this.name = in.readString();
        this.role = in.readString();
        this.headimg = in.readString();
        this.move = in.readByte() != 0;
    }

    public static final Parcelable.Creator<GroupItem> CREATOR = new Parcelable.Creator<GroupItem>() {
        @Override
        public GroupItem createFromParcel(Parcel source) {
            return new GroupItem(source);
        }

        @Override
        public GroupItem[] newArray(int size) {
            return new GroupItem[size];
        }
    };
}
