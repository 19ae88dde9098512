/*
 * Stand-in for the Umeng common SDK (com.umeng.commonsdk), an outside analytics service: init
 * only writes to the Android log under the tag "UMConfigure".
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init channel " + channel + ", device type " + deviceType);
    }
}
