/*
 * Runs a countdown by reposting itself to a main-looper Handler every second. Each tick adds one
 * to elapsed, takes one from remaining and reports both to the listener. finished keeps isReady
 * false until refresh.
 */
package timer;

import android.os.Handler;
import android.os.Looper;

import callback.TimerListener;

/** Counts the treatment down once a second on the main looper. */
public class OperationTimer implements Runnable {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TimerListener listener;
    private int remaining;
    private int elapsed;
    private boolean running;
    private boolean finished;

    public OperationTimer(TimerListener listener) {
        this.listener = listener;
    }

    public void setRemainingTime(int remaining) {
        this.remaining = remaining;
    }

    public int getRemainingTime() {
        return remaining;
    }

    public void refresh() {
        finished = false;
    }

    public void resetElapsed() {
        elapsed = 0;
    }

    public int getElapsedTime() {
        return elapsed;
    }

    public boolean isReady() {
        return remaining > 0 && !finished;
    }

    public void start() {
        if (!running) {
            running = true;
            // The running guard keeps a second start from posting a second chain of ticks.
            handler.postDelayed(this, 1000);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    public void finish() {
        stop();
        finished = true;
    }

    @Override
    public void run() {
        elapsed++;
        remaining--;
        listener.onOperatorTime(elapsed);
        listener.onRemainingTime(remaining);
        if (remaining <= 0) {
            stop();
        } else if (running) {
            handler.postDelayed(this, 1000);
        }
    }
}
