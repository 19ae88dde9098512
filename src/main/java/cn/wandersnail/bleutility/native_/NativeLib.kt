/*
 * Declares functions implemented in native code, and its initializer loads the native-lib library
 * on first access.
 */
package cn.wandersnail.bleutility.native_

import android.content.Context

object NativeLib {
    external fun initialize(context: Context): Boolean

    external fun checkAppLegality()

    external fun getClientInfo(): Array<String>

    external fun getEmailPassword(): String

    init {
        System.loadLibrary("native-lib")
    }
}
