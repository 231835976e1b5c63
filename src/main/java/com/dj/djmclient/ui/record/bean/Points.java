/*
 * Mutable pair of floats for one chart point; both are 0 until set, and neither setter checks its
 * value.
 */
package com.dj.djmclient.ui.record.bean;

/**
 * One chart point: x is the elapsed second, y the value.
 */
public class Points {

    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
