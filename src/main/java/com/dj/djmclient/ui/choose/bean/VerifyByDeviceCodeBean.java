/*
 * Nested response: a success flag and message, plus a data object holding three validation
 * strings. Nothing has setters, so reflection fills it. When the JSON has no data object, getData
 * returns null, so check it before reading the validation values.
 */
package com.dj.djmclient.ui.choose.bean;

public class VerifyByDeviceCodeBean {

    private boolean success;
    private String messages;
    private VerifyByDeviceCodeData data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessages() {
        return messages;
    }

    public VerifyByDeviceCodeData getData() {
        return data;
    }

    public static class VerifyByDeviceCodeData {
        private String employeevalidation;
        private String ordervalidation;
        private String consumablevalidation;

        public String getEmployeevalidation() {
            return employeevalidation;
        }

        public String getOrdervalidation() {
            return ordervalidation;
        }

        public String getConsumablevalidation() {
            return consumablevalidation;
        }
    }
}
