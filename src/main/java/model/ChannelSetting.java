/*
 * A mutable holder of four channel values with plain getters and setters; no range is checked on
 * any of them.
 */
package model;

/**
 * Output values of one K66 channel: its id (position), waveform, strength and stall.
 */
public class ChannelSetting {

    private int position;
    private int waveform;
    private int strength;
    private int stall;

    /**
     * The argument order here, stall before strength, is the reverse of the four-argument
     * constructor. Position and waveform stay 0.
     */
    public ChannelSetting(int stall, int strength) {
        this.stall = stall;
        this.strength = strength;
    }

    public ChannelSetting(int position, int waveform, int strength, int stall) {
        this.position = position;
        this.waveform = waveform;
        this.strength = strength;
        this.stall = stall;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getWaveform() {
        return waveform;
    }

    public void setWaveform(int waveform) {
        this.waveform = waveform;
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public int getStall() {
        return stall;
    }

    public void setStall(int stall) {
        this.stall = stall;
    }
}
