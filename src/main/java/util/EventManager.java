/*
 * A process-wide list of listeners that restartScan calls in the order they registered.
 */
package util;

import java.util.ArrayList;
import java.util.List;

public class EventManager {

    public interface Listener {
        void restartScan();
    }

    private static final EventManager INSTANCE = new EventManager();
    private final List<Listener> listeners = new ArrayList<Listener>();

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public void register(Listener listener) {
        // Registering the same listener twice keeps a single entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void restartScan() {
        // Iterates a copy, so a listener may register another during the call without breaking the
        // loop.
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.restartScan();
        }
    }
}
