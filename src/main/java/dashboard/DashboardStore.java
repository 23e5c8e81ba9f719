/*
 * Keeps the last 0x30 frame that arrived while its page was closed, as hex text in the
 * preferences passed in.
 */
package dashboard;

import android.content.SharedPreferences;

public class DashboardStore {
    static final String FRAME_KEY = "frame_30";

    public static void storeFrame(int[] data, SharedPreferences prefs) {
        StringBuilder hex = new StringBuilder();
        for (int value : data) {
            hex.append(String.format("%02X", value & 0xFF));
        }
        prefs.edit().putString(FRAME_KEY, hex.toString()).apply();
    }
}
