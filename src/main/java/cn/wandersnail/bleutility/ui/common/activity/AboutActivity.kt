/*
 * Shows an about screen with a version line and a list of setting items built from MMKV flags, and
 * handles item clicks by comparing each item's content text against localized strings. Disk and
 * network work runs on the RxJava io scheduler and posts results back with runOnUiThread; the
 * shared loadingDialog is shown before that work and dismissed after it. A rapid series of taps on
 * the icon turns on verbose logging and forced debug mode, then refreshes the version text. The
 * list is filled once in onCreate and rebuilt after a background connection attempt succeeds.
 */
package cn.wandersnail.bleutility.ui.common.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.entity.SettingItem
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.model.BuglyHelper
import cn.wandersnail.bleutility.ui.common.adapter.SettingAdapter
import cn.wandersnail.bleutility.ui.common.dialog.LoadingDialog
import cn.wandersnail.commons.util.Logger
import cn.wandersnail.commons.util.SysShareUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.widget.listener.RejectFastItemClickListener
import cn.wandersnail.widget.listener.RejectableItemClickCallback
import com.tencent.mmkv.MMKV
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.about_activity.*
import navovo.blehelper.R
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

class AboutActivity : BaseActivity() {
    /**
     * Created in onCreate; the click handlers use it with !!, so they depend on onCreate having
     * run first.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Time of the previous icon tap, used with clickCount to detect a run of taps spaced under 330
     * ms.
     */
    private var lastClickTime = 0L
    private var clickCount = 0
    private val settingItems = arrayListOf<SettingItem>()
    /**
     * The adapter holds this same list instance, so updateItems changes settingItems in place and
     * then notifies the adapter instead of replacing it.
     */
    private val adapter = SettingAdapter(this, settingItems)

    /**
     * Copies the installed APK from its source directory into the cache directory under a readable
     * name, then hands it to the system share sheet on the main thread.
     */
    private fun shareApp() {
        loadingDialog?.show()
        Schedulers.io().scheduleDirect {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            if (packageInfo != null) {
                val file = File(packageInfo.applicationInfo.sourceDir)
                val apkName = getString(R.string.app_name) + " " + "v" + "1.0.0"
                val apk = File(cacheDir, "$apkName.apk")
                // An earlier copy is deleted first because copyTo without overwrite throws when
                // the target file already exists.
                if (apk.exists()) {
                    apk.delete()
                }
                file.copyTo(apk)
                runOnUiThread {
                    loadingDialog?.dismiss()
                    // Checked again so that a missing copy leads to a toast rather than an attempt
                    // to share a file that does not exist.
                    if (apk.exists()) {
                        SysShareUtils.shareFile(
                            this,
                            getString(R.string.share_app, getString(R.string.app_name)),
                            apk
                        )
                    } else {
                        ToastUtils.showShort(R.string.can_not_share)
                    }
                }
            }
        }
    }

    private fun updateItems(refresh: Boolean) {
        // Clearing first keeps repeated calls from adding duplicate entries. The share and rating
        // items appear only when the MMKV flag is set, rating also needs a market package, and the
        // privacy policy item always comes last.
        settingItems.clear()
        if (MMKV.defaultMMKV().decodeBool("is_current_lite")) {
            settingItems.add(SettingItem(getString(R.string.share_app, getString(R.string.app_name)), "", false, false, false, R.drawable.ic_apk))
            if (AppHelper.getAppMarketPackage(this) != null) {
                settingItems.add(SettingItem(getString(R.string.go_score), "", true))
            }
        }
        listOf(R.string.get_new_ver, R.string.website, R.string.go_source_star).forEach { settingItems.add(SettingItem(getString(it), "", true)) }
        settingItems.add(SettingItem(getString(R.string.privacy_policy), "", true))
        adapter.notifyDataSetChanged()
    }

    private fun updateVersionText() {
        // The suffix appears only in debug mode, so calling this again after debug is forced
        // changes the shown text.
        val suffix = if (MyApplication.getInstance().isDebug) " xiaomi" else ""
        tvVersion.text = getString(R.string.version_pattern, "1.0.0") + suffix
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_activity)
        setSupportActionBar(toolbar)
        setTitle(R.string.about)
        loadingDialog = LoadingDialog(this)
        loadingDialog?.hideMessage()
        updateVersionText()
        ivIcon.setOnClickListener {
            // Taps less than 330 ms apart extend the run, and a slower tap resets it to 0. The
            // first tap of a run leaves clickCount at 0, so reaching 15 takes 16 quick taps.
            if (System.currentTimeMillis() - lastClickTime < 330) {
                clickCount++
            } else {
                clickCount = 0
            }
            lastClickTime = System.currentTimeMillis()
            if (clickCount >= 15) {
                // Resetting the count means another full run of quick taps is needed before this
                // block runs again.
                clickCount = 0
                Logger.setPrintLevel(62)
                EasyBLE.getInstance().setLogEnabled(true)
                MMKV.defaultMMKV().encode("log_enable_count", 2)
                MyApplication.getInstance().forceDebug = true
                ToastUtils.showShort("调试模式已开启")
                updateVersionText()
            }
        }
        lv.adapter = adapter
        // Only clicks the listener accepts reach onAccept; rejected clicks are dropped by the
        // empty onReject.
        lv.onItemClickListener = RejectFastItemClickListener(object : RejectableItemClickCallback {
            override fun onReject(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {}

            override fun onAccept(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Items are matched by their displayed text, so a branch can fire only if
                // updateItems added an item with exactly that localized string.
                when (settingItems[position].content) {
                    getString(R.string.get_new_ver) -> {
                        val info = BuglyHelper.fetchUpgradeInfo()
                        if (info != null && info.versionCode > 1) {
                            AppHelper.showUpdateDialog(this@AboutActivity)
                        } else {
                            loadingDialog!!.show()
                            BuglyHelper.checkUpgrade(true, true)
                            Schedulers.io().scheduleDirect {
                                var runnable: Runnable? = null
                                // At most 8 polls, 0..7 inclusive, which is about 4 seconds in
                                // total; the first poll that finds a newer version ends the loop
                                // early.
                                for (i in 0..7) {
                                    val latestInfo = BuglyHelper.fetchUpgradeInfo()
                                    if (latestInfo != null && latestInfo.versionCode > 1) {
                                        runnable = Runnable {
                                            loadingDialog!!.dismiss()
                                            AppHelper.showUpdateDialog(this@AboutActivity)
                                        }
                                        break
                                    }
                                    //每500毫秒去检测一次，因为上面的checkUpgrade是异步的
                                    Thread.sleep(500)
                                }
                                // If no poll found a newer version, this path still dismisses the
                                // loading dialog and shows a toast instead.
                                if (runnable == null) {
                                    runnable = Runnable {
                                        loadingDialog!!.dismiss()
                                        ToastUtils.showShort(R.string.current_version_new)
                                    }
                                }
                                runOnUiThread(runnable)
                            }
                        }
                    }
                    getString(R.string.website) -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.studio.example")))
                    getString(R.string.go_source_star) -> startActivity(
                        if (Locale.ENGLISH.language == Locale.getDefault().language) {
                            Intent(Intent.ACTION_VIEW, Uri.parse("https://github.com/example-user/easyble-x"))
                        } else {
                            Intent(Intent.ACTION_VIEW, Uri.parse("https://gitee.com/example-dev/easyble-x"))
                        }
                    )
                    getString(R.string.share_app, getString(R.string.app_name)) -> shareApp()
                    getString(R.string.go_score) -> AppHelper.openAppStore(this@AboutActivity)
                    getString(R.string.privacy_policy) -> {
                        val intent = Intent(this@AboutActivity, WebViewActivity::class.java)
                        intent.putExtra("title", getString(R.string.privacy_policy))
                        intent.putExtra("url", "http://pages.vendor.example/privatepolicy/naww/app-policy.html")
                        startActivity(intent)
                    }
                }
            }
        })
        updateItems(false)
        // The connection attempt runs off the main thread. The list is rebuilt on the UI thread
        // only if connect succeeds; on any failure the first list stays as it is.
        Schedulers.io().scheduleDirect {
            var conn: HttpURLConnection? = null
            try {
                conn = URL("https://www.vendor.example/web").openConnection() as HttpURLConnection
                conn?.connect()
                runOnUiThread {
                    updateItems(true)
                }
            } catch (ignore: Exception) {
            }
            // Runs after both success and failure, because the catch block swallows the exception.
            conn?.disconnect()
        }
    }
}
