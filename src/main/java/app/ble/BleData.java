/*
 * Carries one decoded device message: a level, a temperature, a reading text, or one of three
 * flags. FrameParser builds a fresh instance for each frame and sets just one field, so the others
 * keep their defaults.
 */
package app.ble;

public class BleData {
    /**
     * A receiver sees -1 and -100 when level or temperature was not set on this instance.
     */
    private int level = -1;
    private int temperature = -100;
    private String reading;
    private boolean stopFlag;
    private boolean startFlag;
    private boolean ready;

    public int getLevel() {
        return level;
    }

    public int getTemperature() {
        return temperature;
    }

    public String getReading() {
        return reading;
    }

    public boolean getStopFlag() {
        return stopFlag;
    }

    public boolean getStartFlag() {
        return startFlag;
    }

    public boolean getReady() {
        return ready;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setStopFlag(boolean stopFlag) {
        this.stopFlag = stopFlag;
    }

    public void setStartFlag(boolean startFlag) {
        this.startFlag = startFlag;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setReading(String reading) {
        this.reading = reading;
    }
}
