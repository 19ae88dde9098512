/*
 * Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk), an ad service that is not
 * rebuilt: initialising goes to the log; the ad manager makes placeholder ad loaders.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
        Log.d("TTAdSdk", "initialised for app id " + config.appId + " (" + config.appName + ") in "
                + context.getPackageName());
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
