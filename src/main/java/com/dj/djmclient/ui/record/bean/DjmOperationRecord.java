/*
 * Plain mutable record: every field is a String with a matching getter and setter, and nothing is
 * checked or converted, so numbers and chart data travel as text. Fields start null; a caller sets
 * what it has and the rest stays null. The class holds no logic, so what a field means depends
 * only on the code that fills it.
 */
package com.dj.djmclient.ui.record.bean;

/**
 * One treatment record as the K66 screen fills it; mode, location and program hold the stall,
 * strength and mode chart points as JSON.
 */
public class DjmOperationRecord {

    private String cid;
    private String customerID;
    private String ordernumber;
    private String optionname;
    private String opid;
    private String clientname;
    private String shopid;
    private String number;
    private String deviceid;
    private String devicecode;
    /**
     * Date and time are separate strings, and no format is enforced for either.
     */
    private String date;
    private String time;
    private String project;
    private String program;
    private String level;
    private String mode;
    private String vacuo;
    private String location;

    /**
     * Getters return the stored reference directly; a field never set returns null.
     */
    public String getCid() {
        return cid;
    }

    /**
     * Setters store the value as given, without copying or validation, so passing null clears the
     * field.
     */
    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public String getOrdernumber() {
        return ordernumber;
    }

    public void setOrdernumber(String ordernumber) {
        this.ordernumber = ordernumber;
    }

    public String getOptionname() {
        return optionname;
    }

    public void setOptionname(String optionname) {
        this.optionname = optionname;
    }

    public String getOpid() {
        return opid;
    }

    public void setOpid(String opid) {
        this.opid = opid;
    }

    public String getClientname() {
        return clientname;
    }

    public void setClientname(String clientname) {
        this.clientname = clientname;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getDevicecode() {
        return devicecode;
    }

    public void setDevicecode(String devicecode) {
        this.devicecode = devicecode;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getVacuo() {
        return vacuo;
    }

    public void setVacuo(String vacuo) {
        this.vacuo = vacuo;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
