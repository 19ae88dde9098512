/*
 * Stand-in for the maker's commons library (cn.wandersnail.commons), which cannot be had: which
 * vendor system the device runs, told by Build.MANUFACTURER.
 */
package cn.wandersnail.commons.util;

import android.os.Build;

public class RomUtils {
    private static boolean madeBy(String... manufacturers) {
        for (String manufacturer : manufacturers) {
            if (manufacturer.equalsIgnoreCase(Build.MANUFACTURER)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEMUI() {
        return madeBy("HUAWEI", "HONOR");
    }

    public static boolean isMIUI() {
        return madeBy("Xiaomi");
    }

    public static boolean isVivoOS() {
        return madeBy("vivo");
    }

    public static boolean isOppoOS() {
        return madeBy("OPPO");
    }
}
