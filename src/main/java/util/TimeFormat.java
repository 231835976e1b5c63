/*
 * Formats seconds as minutes and seconds. Minutes are not capped, so 3600 gives 60:00.
 */
package util;

import java.util.Locale;

public class TimeFormat {

    /** Seconds as "mm:ss": 65 gives "01:05". */
    public static String format(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
