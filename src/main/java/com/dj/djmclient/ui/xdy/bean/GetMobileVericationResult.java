/*
 * Read-only holder for a response made of a success flag, a messages string and a data block. The
 * data block groups three maps: an employee map kept as a plain Object, an order map with
 * remaining-time and verification strings, and a consumable map with a number string. There are
 * only getters, and numeric-looking values stay strings, so callers parse and null-check them.
 */
package com.dj.djmclient.ui.xdy.bean;

public class GetMobileVericationResult {

    private boolean success;
    private String messages;
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessages() {
        return messages;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Typed as Object, so callers must inspect or cast whatever it holds before use.
         */
        private Object employeeMap;
        private OrderMap orderMap;
        private ConsumableMap consumableMap;

        public Object getEmployeeMap() {
            return employeeMap;
        }

        public OrderMap getOrderMap() {
            return orderMap;
        }

        public ConsumableMap getConsumableMap() {
            return consumableMap;
        }
    }

    public static class OrderMap {
        private String remaintime;
        private String verification;

        public String getRemaintime() {
            return remaintime;
        }

        public String getVerification() {
            return verification;
        }
    }

    public static class ConsumableMap {
        private String consumablenumber;

        public String getConsumablenumber() {
            return consumablenumber;
        }
    }
}
