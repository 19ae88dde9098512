/*
 * Drives the Bugly crash reporting and Beta upgrade SDKs through reflection alone, so this code
 * names no SDK type when it is compiled. Each public method looks up the class by name, makes the
 * member accessible, and calls it statically. Each of them wraps its work in a catch block that
 * only logs, so a missing SDK or a changed signature turns the call into a log entry and does
 * nothing. initBugly runs three steps in order: Bugly init, Beta init, then installing no-op
 * upgrade listeners. fetchUpgradeInfo copies Beta's upgrade object into the local Info type so
 * callers never touch SDK classes.
 */
package cn.wandersnail.bleutility.model

import android.content.Context

import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.commons.util.Logger

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * 通过反射调用Bugly及Beta
 */
object BuglyHelper {
    /**
     * The class is looked up again on every call. On failure it logs with the stack trace and
     * returns null, and callers then hit the !! and land in their own catch block, so one failure
     * produces two log lines.
     */
    private fun loadBetaClass(): Class<*>? {
        return try {
            Class.forName("com.tencent.bugly.beta.Beta")
        } catch (e: Exception) {
            Logger.e("BuglyHelper", "Beta字节码反射失败：${e.message}", e)
            null
        }
    }

    fun cancelDownload() {
        try {
            val method = loadBetaClass()!!.getDeclaredMethod("cancelDownload")
            method.isAccessible = true
            // A null receiver makes this a static call. It only works if cancelDownload is static
            // on Beta.
            method.invoke(null)
        } catch (e: Exception) {
            Logger.e("BuglyHelper", "cancelDownload错误：${e.message}")
        }
    }

    fun checkUpgrade(isManual: Boolean, addCheckStrategy: Boolean) {
        try {
            // javaPrimitiveType matches primitive boolean parameters. Boolean::class.java would
            // look for java.lang.Boolean and not find the method.
            val method = loadBetaClass()!!
                .getDeclaredMethod(
                    "checkUpgrade",
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType
                )
            method.isAccessible = true
            method.invoke(null, isManual, addCheckStrategy)
        } catch (e: Exception) {
            Logger.e("BuglyHelper", "checkUpgrade错误：${e.message}")
        }
    }

    /**
     * 获取当前更新信息
     */
    fun fetchUpgradeInfo(): Info? {
        return try {
            val method = loadBetaClass()!!.getDeclaredMethod("getUpgradeInfo")
            method.isAccessible = true
            // A null result means Beta has no pending upgrade. The method then returns null, but
            // it still logs an Info that holds only default values first.
            val upgradeInfo = method.invoke(null)
            val info = Info()
            if (upgradeInfo != null) {
                // Field values are copied across via AppHelper.copyFields, so Info property
                // names are what link it to the object Beta returns.
                AppHelper.copyFields(upgradeInfo, info)
            }
            Logger.d("BuglyHelper", info.toString())
            if (upgradeInfo != null) {
                info
            } else {
                null
            }
        } catch (e: Exception) {
            Logger.e("BuglyHelper", "getUpgradeInfo失败：${e.message}")
            null
        }
    }

    fun initBugly(context: Context, appid: String, isDebug: Boolean, channel: String) {
        try {
            val buglyClass = Class.forName("com.tencent.bugly.Bugly")
            val strategyClass = Class.forName("com.tencent.bugly.BuglyStrategy")
            // Only the app channel is set on the strategy, and the strategy is then handed to
            // Bugly.init together with the context, appid and debug flag.
            val strategy = strategyClass.newInstance()
            val method = strategy.javaClass.getDeclaredMethod("setAppChannel", String::class.java)
            method.invoke(strategy, channel)
            val initMethod = buglyClass.getDeclaredMethod(
                "init",
                Context::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                strategyClass
            )
            initMethod.isAccessible = true
            initMethod.invoke(null, context, appid, isDebug, strategy)
        } catch (e: Exception) {
            Logger.e("BuglyHelper", "Bugly初始化失败：${e.message}")
        }
        // Beta init has its own try block, so it is still attempted when Bugly init above has
        // thrown.
        try {
            val method = loadBetaClass()!!.getDeclaredMethod(
                "init", Context::class.java, Boolean::class.javaPrimitiveType
            )
            method.isAccessible = true
            method.invoke(null, context, isDebug)
        } catch (e: Exception) {
            Logger.e("BuglyHelper", "Beta初始化失败：${e.message}")
        }

        try {
            val upgradeListenerClass = Class.forName("com.tencent.bugly.beta.upgrade.UpgradeListener")
            // A dynamic proxy implements the listener interface by name, and every callback goes
            // to NoOpHandler, so upgrade events are received and then dropped.
            val listener = Proxy.newProxyInstance(
                javaClass.classLoader,
                arrayOf(upgradeListenerClass), NoOpHandler()
            )
            setBetaField("upgradeListener", listener)
        } catch (e: Exception) {
            Logger.e("BuglyHelper", "UpgradeListener设置失败：${e.message}")
        }
        try {
            val upgradeStateListenerClass = Class.forName("com.tencent.bugly.beta.upgrade.UpgradeStateListener")
            val listener = Proxy.newProxyInstance(
                javaClass.classLoader,
                arrayOf(upgradeStateListenerClass), NoOpHandler()
            )
            // Each listener is installed in its own try block, so a missing UpgradeListener class
            // does not stop the state listener from being set.
            setBetaField("upgradeStateListener", listener)
        } catch (e: Exception) {
            Logger.e("BuglyHelper", "UpgradeStateListener设置失败：${e.message}")
        }
    }

    private class NoOpHandler : InvocationHandler {
        /**
         * Returns a new Any for every call, whatever the method or its arguments. For void
         * callbacks the proxy throws that value away.
         */
        override fun invoke(proxy: Any?, method: Method?, args: Array<out Any?>?): Any {
            return Any()
        }
    }

    fun setBetaField(name: String, value: Any) {
        try {
            // getDeclaredField only finds fields declared on Beta itself, not inherited ones.
            // Writing with a null receiver sets the static field.
            val field = loadBetaClass()!!.getDeclaredField(name)
            field.isAccessible = true
            field[null] = value
        } catch (e: Exception) {
            Logger.e("BuglyHelper", "setBetaField [$name] 失败：${e.message}")
        }
    }

    fun startDownload() {
        try {
            val method = loadBetaClass()!!.getDeclaredMethod("startDownload")
            method.isAccessible = true
            method.invoke(null)
        } catch (e: Exception) {
            Logger.e("BuglyHelper", "startDownload错误：${e.message}")
        }
    }

    /**
     * Property names must match the names AppHelper.copyFields uses from Beta's upgrade object.
     * Any field it does not fill keeps the default shown here, so upgradeType stays 1 and the
     * strings stay empty.
     */
    class Info {
        var id: String = ""// 唯一更新id

        var title: String = ""// 标题

        var newFeature: String = ""// 更新内容

        var publishTime: Long = 0// 发布时间

        var publishType = 0// 发布类型

        var upgradeType = 1// 升级类型

        var popTimes = 0// 弹窗次数

        var popInterval: Long = 0// 弹窗间隔

        var versionCode = 0// 更新版本号

        var versionName: String = ""// 更新版本名称

        var apkMd5: String? = null// apk md5

        var apkUrl: String? = null// apk下载地址

        var fileSize: Long = 0// apk大小

        var imageUrl: String? = null// 图片地址

        var updateType = 0// 更新类型


        override fun toString(): String {
            return "Info(id='$id', title='$title', newFeature='$newFeature', publishTime=$publishTime, publishType=$publishType, upgradeType=$upgradeType, popTimes=$popTimes, popInterval=$popInterval, versionCode=$versionCode, versionName='$versionName', apkMd5=$apkMd5, apkUrl=$apkUrl, fileSize=$fileSize, imageUrl=$imageUrl, updateType=$updateType)"
        }
    }
}
