/*
 * Stand-in for the maker's commons library (cn.wandersnail.commons), which cannot be had: clears
 * the app's cache directory.
 */
package cn.wandersnail.commons.util;

import android.content.Context;

public class DataCleaner {
    /** Deletes everything under context.getCacheDir(), keeping the directory. */
    public static void cleanInternalCache(Context context) {
        FileUtils.emptyDir(context.getCacheDir());
    }
}
