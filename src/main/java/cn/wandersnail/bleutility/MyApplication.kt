/*
 * Sets up storage, routing, crash reporting, analytics and native code at process start, and holds
 * process-wide state reached through getInstance. It registers itself for activity lifecycle
 * callbacks. Creation restarts network polling and may show a blocking update dialog. Starts and
 * stops count visible activities to track foreground state and to relaunch the splash ad after a
 * long absence, and the last destruction stops polling. It also serves as the
 * AdProvider.Controller, deriving ad settings from netInfo, and caches one DevPage per device
 * address seeded from persisted DevPageSettings.
 */
package cn.wandersnail.bleutility

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import cn.wandersnail.bleutility.entity.NetInfo
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.model.BuglyHelper
import cn.wandersnail.bleutility.model.NetInfoHandler
import cn.wandersnail.bleutility.native_.NativeLib
import cn.wandersnail.bleutility.ui.standard.dev.DevPage
import cn.wandersnail.bleutility.ui.standard.main.DevPageSettings
import cn.wandersnail.bleutility.ui.standard.main.SplashAdActivity
import cn.wandersnail.commons.base.AppHolder
import cn.wandersnail.commons.util.Logger
import cn.wandersnail.commons.util.SignUtils
import cn.wandersnail.commons.util.SystemUtils
import cn.wandersnail.router.AdConfig
import cn.wandersnail.router.AdProvider
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.JvmField
import navovo.blehelper.R

class MyApplication : Application(), Application.ActivityLifecycleCallbacks, AdProvider.Controller {
    /**
     * Assigned by ARouter's inject call in onCreate, so it is null before that.
     */
    @JvmField
    @Autowired
    var adProvider: AdProvider? = null
    /** 是否强制Debug */
    var forceDebug = false
    /** 是否需要更新 */
    var needUpdate = false
    /** 是否跳过开屏广告 */
    var splashAdSkipped = false
    val netInfo = NetInfo()
    /**
     * Captured once at construction, so later changes to the default locale do not alter it.
     */
    val locale: Locale
    var transport = BluetoothDevice.TRANSPORT_LE
    var updateDialog: DefaultAlertDialog? = null
    var isForeground = true
        private set
    /**
     * Time of the last activity start or of the last move to the background; onActivityStarted
     * measures the splash-ad threshold from it.
     */
    private var lastSwitchTime = 0L
    /**
     * Concurrent map keyed by device address; getDevPage fills it and removeDevPage empties it.
     */
    private val devPages = ConcurrentHashMap<String, DevPage>()
    val noNetworkChecker = StandardNoNetworkChecker()
    val executor: ExecutorService = Executors.newCachedThreadPool()
    private var cachedDevPageSettings: DevPageSettings? = null
    /**
     * A missing key returns a fresh default on each read without caching it. Malformed JSON caches
     * a default. Changes are persisted only through saveDevPageSettings.
     */
    val devPageSettings: DevPageSettings
        get() {
            if (cachedDevPageSettings == null) {
                val str = MMKV.defaultMMKV().decodeString("dev_page_settings") ?: return DevPageSettings()
                cachedDevPageSettings = try {
                    Gson().fromJson(str, DevPageSettings::class.java)
                } catch (e: Exception) {
                    DevPageSettings()
                }
            }
            return cachedDevPageSettings!!
        }
    val isDebug: Boolean
        get() = forceDebug || SystemUtils.isRunInDebug(this)
    /** 开屏广告是否已展示或已跳过 */
    val isSplashAdReady: Boolean
        get() = splashAdSkipped || adProvider?.isSplashAdShown() == true
    /** 标记是否为Google渠道 */
    val isGoogleChannel: Boolean
        get() = "xiaomi" == "google"

    /**
     * Started but not yet stopped activities; the first start marks foreground and reaching zero
     * marks background.
     */
    private var activityCount: Int = 0

    companion object {
        /**
         * Set in onCreate, so getInstance throws NullPointerException at the !! if it is called
         * earlier.
         */
        private var app: MyApplication? = null

        fun getInstance(): MyApplication {
            return app!!
        }

        val instance: MyApplication
            /**
             * The JvmName lets Java callers reach the same instance through a static-style
             * instance() call.
             */
            @JvmName("instance") get() = getInstance()
    }

    init {
        locale = Locale.getDefault()
    }

    /**
     * All beta fields are set before initBugly, so they are in place when it initialises; an
     * upgrade check is requested afterwards.
     */
    private fun initBugly() {
        // 相关设置
        BuglyHelper.setBetaField("autoCheckUpgrade", false)
        BuglyHelper.setBetaField("autoInit", false)
        BuglyHelper.setBetaField("enableHotfix", false)
        BuglyHelper.setBetaField("largeIconId", R.mipmap.ic_launcher)
        BuglyHelper.setBetaField("smallIconId", R.mipmap.ic_launcher)
        BuglyHelper.setBetaField("enableNotification", true)
        BuglyHelper.initBugly(this, "YOUR_BUGLY_APP_ID", false, "xiaomi")
        BuglyHelper.checkUpgrade(isManual = true, addCheckStrategy = true)
    }
    
    private fun initUmeng() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "xiaomi", UMConfigure.DEVICE_TYPE_PHONE, null)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }
    
    /**
     * Server-supplied account and interval win, and each falls back to its default when null.
     */
    override fun adConfig() = AdConfig().apply {
        account = netInfo.adAccount ?: netInfo.defaultAdAccount
        showInterval = netInfo.adShowInterval ?: netInfo.defaultAdShowInterval
    }

    override fun appChannel() = "xiaomi"

    /**
     * VIP users never get ads. With server info available, its canShowAd decides. Without it, ads
     * are allowed.
     */
    override fun canAdShow() = if (AppHelper.isVip()) false else if (netInfo.available) netInfo.canShowAd else true

    override fun hasReadPhoneStatePermission(): Boolean {
        val topActivity = AppHolder.getInstance().topActivity
        // This is true only if an activity is on top, the permission is granted, and no rationale
        // is due.
        return topActivity != null && ContextCompat.checkSelfPermission(topActivity,
            Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(topActivity, Manifest.permission.READ_PHONE_STATE)
    }

    override fun isDebugMode() = isDebug
    
    /**
     * Only a newly created page copies the current settings; pages already cached keep their own
     * values.
     */
    fun getDevPage(address: String): DevPage {
        return devPages[address] ?: DevPage().also {
            val settings = devPageSettings
            it.logCell.autoScroll = settings.autoScroll
            it.logCell.charset = settings.encoding
            it.logCell.logWrites = settings.showWrite
            it.logCell.plainLog = settings.hideSourceAndTarget
            it.logCell.settingsExpanded = settings.settingsExpanded
            it.writeCell.encoding = settings.writeEncoding
            it.writeCell.delayMs = settings.writeDelay
            it.writeCell.isSettingsCollapsed = settings.isWriteSettingsCollapsed
            devPages[address] = it
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Network polling stopped when the last activity was destroyed starts again with the next.
        noNetworkChecker.startTimer()
        //显示更新对话框
        if (needUpdate) {
            // The dialog cannot be dismissed. Its button opens a store and then finishes every
            // activity.
            DefaultAlertDialog(activity)
                .setMessage(R.string.need_to_update_app_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.get_new_ver) {
                    if (isGoogleChannel) {
                        // Any failure to launch the store is swallowed, so the button then only
                        // finishes the activities.
                        try {
                            var intent: Intent? = packageManager.getLaunchIntentForPackage("com.android.vending")
                            intent?.data = Uri.parse("market://details?id=${packageName}")
                            startActivity(intent)
                        } catch (e: Exception) {
                        }
                    } else {
                        AppHelper.openAppStore(activity)
                    }
                    AppHolder.getInstance().finishAll()
                }
                .show()
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Polling stops only once every activity is finished, not on each destroy.
        if (AppHolder.getInstance().isAllFinished) {
            noNetworkChecker.stopTimer()
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        // isForeground is read before the count update. Example: backgrounded at t=0, a start at
        // 90 000 ms shows no splash ad, while a start at 130 000 ms launches SplashAdActivity if
        // ads are allowed.
        if (canAdShow() && !isForeground && System.currentTimeMillis() - lastSwitchTime > 2 * 60 * 1000) {
            AppHelper.startActivityIfNotRunning(activity, Intent(activity, SplashAdActivity::class.java))
        }
        lastSwitchTime = System.currentTimeMillis()
        // Each start probes the server once, outside the timer's schedule.
        noNetworkChecker.checkImmediately()
        if (++activityCount == 1) {
            isForeground = true
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Reaching zero or below marks the app as backgrounded and stamps the time used by the
        // splash-ad check.
        if (--activityCount <= 0) {
            isForeground = false
            lastSwitchTime = System.currentTimeMillis()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // ARouter must be initialised before inject, which resolves adProvider through it.
        ARouter.init(this)
        ARouter.getInstance().inject(this)
        app = this
        // MMKV must be initialised before the defaultMMKV reads that follow.
        MMKV.initialize(this)
        AppHolder.initialize(this)
        // A missing key reads as 0. Example: with 3 stored, logging is opened and 2 is written
        // back; with 1 stored, the key is removed. A debug run with 0 also takes the removal
        // branch.
        val count = MMKV.defaultMMKV().decodeInt("log_enable_count")
        if (SystemUtils.isRunInDebug(this) || count > 0) {//在debug或者正式环境下都可以开启输出日志
            Logger.setPrintLevel(62)
            ARouter.openLog()
            ARouter.openDebug()
            // One launch is used up each time; the key is removed with the last one.
            if (count - 1 <= 0) {
                MMKV.defaultMMKV().remove("log_enable_count")
            } else {
                MMKV.defaultMMKV().encode("log_enable_count", count - 1)
            }
        }
        // Callbacks are registered only here, so activity tracking begins after the setup above.
        registerActivityLifecycleCallbacks(this)
        initBugly()
        netInfo.load()
        initUmeng()
        Logger.d("MyApplication", "sign = ${SignUtils.getSignatureInstalled(this).hashCode}")
        NativeLib.initialize(this)
        // onActivityCreated calls startTimer again, and startTimer skips the call while the timer
        // runs.
        noNetworkChecker.startTimer()
        NetInfoHandler.fetchConfig()
    }
    
    fun removeDevPage(address: String) {
        // release runs only when a page was stored for that address.
        devPages.remove(address)?.release()
    }
    
    fun killProcess() {
        MobclickAgent.onKillProcess(this)
    }

    fun saveDevPageSettings(settings: DevPageSettings) {
        // A clone is cached so that later edits to the caller's object do not leak in. It is
        // written with fastjson but read back with Gson in the getter, so both must agree on field
        // names.
        cachedDevPageSettings = settings.clone()
        MMKV.defaultMMKV().encode("dev_page_settings", JSON.toJSONString(cachedDevPageSettings))
    }
}
