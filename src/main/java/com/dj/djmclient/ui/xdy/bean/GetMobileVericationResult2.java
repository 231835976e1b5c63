package com.dj.djmclient.ui.xdy.bean;

/**
 * The verification answer read once more for the consumable type number.
 */
public class GetMobileVericationResult2 {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private ConsumableMap consumableMap;

        public ConsumableMap getConsumableMap() {
            return consumableMap;
        }
    }

    public static class ConsumableMap {
        private String consumabletypeNum;

        public String getConsumabletypeNum() {
            return consumabletypeNum;
        }
    }
}
