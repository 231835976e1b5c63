/*
 * Mutable answer holder. The index is not range-checked, so callers must keep it between 0 and 4.
 */
package com.dj.djmclient.ui.test.bean;

/**
 * A question's chosen option: 0 none, 1..4 for A..D.
 */
public class TestItemBean {
    private int selectIndex;

    public TestItemBean(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }
}
