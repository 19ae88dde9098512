/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), an ad service that is not rebuilt: the
 * distribution channel the app reports goes to the log.
 */
package com.qq.e.comm.managers.setting;

import android.util.Log;

public class GlobalSetting {
    public static void setChannel(int channel) {
        Log.d("GlobalSetting", "channel " + channel);
    }
}
