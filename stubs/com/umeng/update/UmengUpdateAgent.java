/*
 * Stand-in for Umeng's update agent, which is not served by any registry and has no update
 * service here: it keeps the wifi-only setting and records each check, and never offers an update.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    static boolean updateOnlyWifi = true;
    /** How many update checks were asked for. */
    public static int checks;

    /** Asks for an update check. */
    public static void update(Context context) {
        // This only counts the call and ignores the wifi setting, whereas Umeng's agent asks its
        // update service.
        checks++;
    }

    /** Whether update checks run only on wifi. */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }
}
