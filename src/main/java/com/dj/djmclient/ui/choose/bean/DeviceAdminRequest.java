/*
 * Request value whose five strings are fixed by the constructor. It has no getters, so the values
 * are read only when the object is serialized.
 */
package com.dj.djmclient.ui.choose.bean;

/**
 * The body of the phone verification request, serialized by Gson under these field names.
 */
public class DeviceAdminRequest {

    private String deviceCode;
    private String employeeId;
    private String orderVerification;
    private String code;
    private String lan;

    public DeviceAdminRequest(String deviceCode, String employeeId, String orderVerification, String code, String lan) {
        this.deviceCode = deviceCode;
        this.employeeId = employeeId;
        this.orderVerification = orderVerification;
        this.code = code;
        this.lan = lan;
    }
}
