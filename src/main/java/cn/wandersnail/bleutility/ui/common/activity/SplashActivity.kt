/*
 * Runs once at launch in the following order: old quick-send and write-history rows are moved into
 * the newer tables on a background executor, then the privacy policy is accepted (once), then
 * permissions are explained and requested, and finally an optional splash ad is shown before the
 * next screen opens. Control runs from onCreate to requestMissingPermissions, then to the
 * requester callback, then to handleRefusedPermissions or showAd, and ends in startNextActivity.
 * MMKV flags keep the user's choices across launches, and the ad's lifecycle follows the
 * activity's pause, resume and destroy.
 */
package cn.wandersnail.bleutility.ui.common.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.data.local.AppDatabase
import cn.wandersnail.bleutility.data.local.DataSourceProvider
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd2
import cn.wandersnail.bleutility.data.local.entity.WriteHistory2
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.model.AdHelper
import cn.wandersnail.bleutility.ui.common.dialog.PrivacyPolicyDialog
import cn.wandersnail.bleutility.ui.lite.ScanActivity
import cn.wandersnail.bleutility.ui.standard.main.MainActivity
import cn.wandersnail.commons.helper.PermissionsRequester
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.router.SplashAd
import cn.wandersnail.widget.dialog.DefaultAlertDialog

import com.tencent.mmkv.MMKV

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import navovo.blehelper.R

/**
 * 双模式的启动页
 */
class SplashActivity: AppCompatActivity() {
    /**
     * Assigned in onCreate before any other method uses it, which is why the later calls can use
     * !! on it.
     */
    private var permissionsRequester: PermissionsRequester? = null
    /**
     * Stays null when AdHelper supplies no ad, and showAd then moves on directly.
     */
    private var splashAd: SplashAd? = null

    /**
     * 把旧表中的快捷发送和写入历史数据迁移到新表，并清空旧表
     */
    private fun handleFastSendDbDataUpgrade() {
        // The database reads and deletes run on the app executor, off the main thread, while the
        // inserts are launched in GlobalScope and are not tied to this activity's lifecycle.
        MyApplication.getInstance().executor.execute {
            val fast2DataSource = DataSourceProvider.fastSendCmd2DataSource
            val commands = ArrayList<FastSendCmd2>()
            val fastSendCmdDao = AppDatabase.instance.fastSendCmdDao()
            for (fastSendData in fastSendCmdDao.allList) {
                commands.add(
                    FastSendCmd2(
                        fastSendData.name,
                        if (!fastSendData.hex) "us-ascii" else "hex",
                        fastSendData.cmd,
                        fastSendData.index
                    )
                )
            }
            // The old table is emptied after it is read, so on later launches the loop finds no
            // rows and nothing is inserted.
            fastSendCmdDao.deleteAll()
            if (commands.isNotEmpty()) {
                GlobalScope.launch {
                    fast2DataSource.insertAll(commands)
                }
            }

            val history2DataSource = DataSourceProvider.writeHistory2DataSource
            val histories = ArrayList<WriteHistory2>()
            val writeHistoryDao = AppDatabase.instance.writeHistoryDao()
            for (history in writeHistoryDao.all) {
                // Uses the same hex-to-encoding mapping as above and keeps the original
                // updateTime.
                histories.add(WriteHistory2(if (history.hex) "hex" else "us-ascii", history.value, history.updateTime))
            }
            writeHistoryDao.deleteAll()
            if (histories.isNotEmpty()) {
                GlobalScope.launch {
                    history2DataSource.insertAll(histories)
                }
            }
        }
    }

    private fun requestMissingPermissions(permissions: ArrayList<String>) {
        // If every permission is already granted, no explanation dialog is shown and the flow goes
        // straight to the ad.
        if (!permissionsRequester!!.hasPermissions(permissions)) {
            //先弹窗说明，再请求权限
            DefaultAlertDialog(this)
                .setTitle(R.string.request_permissions)
                .setMessage(R.string.permissions_declaration)
                .setPositiveButton(R.string.ok) {
                    // The dialog cannot be cancelled, so OK is the only way forward, and the
                    // result comes back through the callback set in onCreate.
                    permissionsRequester!!.checkAndRequest(permissions)
                }
                .setCancelable(false)
                .show()
        } else {
            showAd()
        }
    }

    private fun handleRefusedPermissions(permissions: ArrayList<String>) {
        DefaultAlertDialog(this)
            .setMessage(R.string.lack_permissions)
            .setNegativeButton(R.string.cancel) {
                // Records a phone-state refusal so that onCreate stops asking for it on later
                // launches, then continues without the refused permissions.
                if (permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
                    MMKV.defaultMMKV().encode("deny_read_phone_state_permission", true)
                }
                showAd()
            }
            .setPositiveButton(R.string.request_permission) {
                // The new result goes to the same callback, so this dialog can reappear until the
                // user grants or cancels.
                permissionsRequester!!.checkAndRequest(permissions)
            }
            .show()
    }

    private fun startNextActivity() {
        // onCreate stores the lite edition on the first launch and keeps the edition chosen since
        // then with the edition switch.
        val isCurrentLite = MMKV.defaultMMKV().decodeBool("is_current_lite")
        AppHelper.startActivityIfNotRunning(this, Intent(this, if (isCurrentLite) {
            ScanActivity::class.java
        } else {
            MainActivity::class.java
        }))
        // Finishing removes the splash screen from the back stack.
        finish()
    }

    private fun showAd() {
        //如果广告不存在，直接启动下一个页面
        val ad = splashAd
         if (ad == null) {
             startNextActivity()
         } else {
             // The lambda runs once the ad has finished, so navigation waits for it.
             ad.show {
                 startNextActivity()
             }
         }
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context in the locale configuration from AppHelper, so this screen's
        // resources load in that language.
        super.attachBaseContext(newBase?.createConfigurationContext(AppHelper.createLocaleConfiguration(newBase)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        handleFastSendDbDataUpgrade()
        permissionsRequester = PermissionsRequester(this)
        val permissions = ArrayList<String>()
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        if (!MMKV.defaultMMKV().decodeBool("deny_read_phone_state_permission")) {
            permissions.add(Manifest.permission.READ_PHONE_STATE)
        }
        MMKV.defaultMMKV().encode("is_current_lite", MMKV.defaultMMKV().decodeBool("is_current_lite", true))
        val container = findViewById<FrameLayout>(R.id.container)
        // The ad is placed in the container and given the full display height.
        splashAd = AdHelper.getSplashAd(this, container, UiUtils.getDisplayScreenHeight())
        permissionsRequester!!.setCallback(object : PermissionsRequester.Callback {
            override fun onRequestResult(refusedPermissions: MutableList<String>) {
                // Only some refusals block progress: fine location always does, storage only below
                // Android Q, and phone state only when it was requested. For example, refusing
                // only WRITE_EXTERNAL_STORAGE on API 30 falls through to showAd.
                if (refusedPermissions.isNotEmpty() && (refusedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                        || (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && refusedPermissions.contains(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )) || refusedPermissions.contains(
                        Manifest.permission.READ_PHONE_STATE
                    ))
                ) {
                    handleRefusedPermissions(ArrayList(refusedPermissions))
                } else {
                    showAd()
                }
            }
        })
        // The privacy dialog appears until it is accepted once, and declining it closes the app's
        // splash screen.
        if (MMKV.defaultMMKV().decodeBool("privacy_policy_shown")) {
            requestMissingPermissions(permissions)
        } else {
            val dialog = PrivacyPolicyDialog(this)
            dialog.setChoiceCallback {
                if (it) {
                    MMKV.defaultMMKV().encode("privacy_policy_shown", true)
                    requestMissingPermissions(permissions)
                } else {
                    finish()
                }
            }
            dialog.show()
        }
    }

    override fun onDestroy() {
        // Releases the ad before the activity is torn down.
        splashAd?.destroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consumes the back and home keys so the splash flow cannot be left partway through.
        return if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) true else super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        splashAd?.pause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result on so the requester can invoke the callback set in onCreate.
        permissionsRequester?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        splashAd?.resume()
    }
}
