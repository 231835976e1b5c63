/*
 * Mutable holder for a new customer's name, gender, phone, image and birthday, each a string with
 * a getter and setter. Fields start null, so any field a caller never sets stays null.
 */
package com.dj.djmclient.ui.choose.bean;

public class NewCuntomerRequest {
    private String clientname;
    private String gender;
    private String phone;
    private String clientImg;
    /**
     * Stored as given; no date format is checked here.
     */
    private String birthday;

    public String getClientname() {
        return clientname;
    }

    public void setClientname(String clientname) {
        this.clientname = clientname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getClientImg() {
        return clientImg;
    }

    public void setClientImg(String clientImg) {
        this.clientImg = clientImg;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
