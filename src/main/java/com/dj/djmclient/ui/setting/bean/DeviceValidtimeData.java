/*
 * Gson target for the device validity answer: a success flag and a data object, filled by
 * reflection with no setters. It is read-only after parsing.
 */
package com.dj.djmclient.ui.setting.bean;

/**
 * Answer of getDeviceValidtime (Gson).
 */
public class DeviceValidtimeData {
    private boolean success;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Every figure, the millisecond ones included, arrives as a String that callers must parse
     * themselves; a key absent from the JSON leaves its getter returning null.
     */
    public static class DataBean {
        private String valid;//有效期（毫秒）
        private String salestauts;//1-需续费 其他-全款
        private String residuenum;//剩余设备个数
        private String shopname;//门店名称
        private String paytime;//付款时间
        private String systemtime;//后台当前时间（毫秒）

        public String getValid() {
            return valid;
        }

        public String getSalestauts() {
            return salestauts;
        }

        public String getResiduenum() {
            return residuenum;
        }

        public String getShopname() {
            return shopname;
        }

        public String getPaytime() {
            return paytime;
        }

        public String getSystemtime() {
            return systemtime;
        }
    }
}
