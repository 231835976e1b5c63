/*
 * Clamps a level to 0 through 10: 12 gives 10, and -3 gives 0.
 */
package app.ble;

public class RangeUtils {
    public static int clamp(int level) {
        if (level > 10) {
            level = 10;
        }
        if (level < 0) {
            level = 0;
        }
        return level;
    }
}
