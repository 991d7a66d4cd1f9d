/*
 * Plain holder of one sign-in's fields, each a string stored just as set, with no parsing or
 * checks.
 */
package com.dornera.insurance.moder;

/**
 * A visit sign-in of the draft box.
 */
public class SignModel {
    /**
     * Every field starts null and keeps whatever string its setter is given.
     */
    private String id;
    private String type;
    /**
     * Stored as given; nothing here checks that it is a URL or a path.
     */
    private String imgUrl;
    private String content;
    /**
     * date and signtime are set separately, and nothing here keeps the two consistent.
     */
    private String date;
    private String location;
    private String signtime;
    private String clientName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSigntime() {
        return signtime;
    }

    public void setSigntime(String signtime) {
        this.signtime = signtime;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }
}
