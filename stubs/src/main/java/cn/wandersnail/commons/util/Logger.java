/*
 * Stand-in for the maker's commons library (cn.wandersnail.commons), which cannot be had: logging
 * to android.util.Log, filtered by a mask of print levels.
 */
package cn.wandersnail.commons.util;

import android.util.Log;

public class Logger {
    /**
     * Bit (1 << (priority - 1)) of each android.util.Log priority: VERBOSE 2, DEBUG 4, INFO 8,
     * WARN 16, ERROR 32; 62 prints all. Nothing is printed until a mask is set.
     */
    private static volatile int printLevel = 0;

    public static void setPrintLevel(int mask) {
        printLevel = mask;
    }

    private static boolean accept(int priority) {
        return (printLevel & (1 << (priority - 1))) != 0;
    }

    public static void d(String tag, String msg) {
        if (accept(Log.DEBUG)) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (accept(Log.ERROR)) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (accept(Log.ERROR)) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
