/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), an ad service that is not rebuilt: initialising
 * only records the app id; ads are plain placeholders.
 */
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        Log.d("GDTADManager", "initialised for app id " + appId + " in " + context.getPackageName());
        return true;
    }
}
