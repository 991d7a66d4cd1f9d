package com.dornera.insurance.moder;

/**
 * A guessed client in the choose list; check marks the chosen ones.
 */
public class CanCheckClient {
    private String uid;
    private String name;
    private String headimg;
    private boolean check;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getHeadimg() {
        return headimg;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
