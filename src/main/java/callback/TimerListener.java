/*
 * Callback with two int timer readings: remaining time and operator time.
 */
package callback;

public interface TimerListener {

    void onRemainingTime(int remaining);

    void onOperatorTime(int time);
}
