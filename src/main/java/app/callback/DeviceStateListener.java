/*
 * Callbacks that report a device's enabled flag, level and index changes.
 */
package app.callback;

public interface DeviceStateListener {
	public void onEnabledChanged(boolean enabled);
	public void onLevelChanged(int level);
	public void onIndexChanged(int index);
}
