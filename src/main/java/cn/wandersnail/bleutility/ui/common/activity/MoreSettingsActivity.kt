/*
 * Shows a list of app settings and routes each tap to an action by comparing the tapped item's
 * text with resource strings. initItems fills the list that the adapter reads, and loadCacheSize
 * fills in the cache entry's size later from a background thread. Choosing a language stores its
 * index and posts a recreate event over EventBus. onRecreateAction receives that event on the main
 * thread while the activity is registered, which is from onCreate until onDestroy.
 */
package cn.wandersnail.bleutility.ui.common.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.entity.SettingItem
import cn.wandersnail.bleutility.entity.StringValue
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.ui.common.adapter.SettingAdapter
import cn.wandersnail.bleutility.ui.common.dialog.ChooseThemeDialog
import cn.wandersnail.bleutility.ui.common.dialog.LoadingDialog
import cn.wandersnail.bleutility.ui.common.dialog.SingleChoiceDialog
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.util.DataCleaner
import cn.wandersnail.commons.util.FileUtils
import cn.wandersnail.commons.util.SysShareUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.widget.dialog.BaseDialog
import cn.wandersnail.widget.listener.RejectFastItemClickListener
import cn.wandersnail.widget.listener.RejectableItemClickCallback
import com.tencent.mmkv.MMKV
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.more_settings_activity.*
import navovo.blehelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.util.Locale

class MoreSettingsActivity : BaseActivity() {
    /**
     * Unsynchronized lazy is enough here because the dialog is only shown and dismissed on the
     * main thread.
     */
    private val loadDialog by lazy(LazyThreadSafetyMode.NONE) { LoadingDialog(this) }
    /**
     * The adapter wraps this same list instance, so a change to an item's value appears once
     * notifyDataSetChanged is called.
     */
    private val items = ArrayList<SettingItem>()
    private val adapter by lazy(LazyThreadSafetyMode.NONE) { SettingAdapter(this, items) }
    /**
     * A reference is kept so loadCacheSize can update this entry's value after the list is built.
     */
    private var cleanCacheItem: SettingItem? = null

    /**
     * The clicked position is stored as the language index, where 0 means follow the system and 1
     * to 3 are the fixed choices, so the list order must match that numbering.
     */
    private class LanguageSelectListener(private val dialog: SingleChoiceDialog<*>) : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            dialog.dismiss()
            MMKV.defaultMMKV().encode("language", position)
            EventBus.getDefault().post("cn.wandersnail.bleutility.ACTION_RECREATE_ACTIVITY")
        }
    }

    /**
     * The cache directory is measured on the io scheduler and the result goes back to the main
     * thread; the size stays "0" when the directory is null or does not exist.
     */
    private fun loadCacheSize() {
        Schedulers.io().scheduleDirect {
            var size = "0"
            MyApplication.instance.cacheDir?.run {
                if (exists()) {
                    size = FileUtils.formatFileSize(FileUtils.getSize(this))
                }
            }
            // Adapter notifications must run on the UI thread, so the item update is posted to the
            // main thread.
            AndroidSchedulers.mainThread().scheduleDirect {
                cleanCacheItem?.value = size
                adapter.notifyDataSetChanged()
            }
        }
    }
    
    /**
     * The rating entry is added only when a market package is found, so positions can shift; this
     * is why the click handler matches items by text, not by index.
     */
    private fun initItems() {
        MMKV.defaultMMKV().decodeBool("is_current_lite")
        items.add(SettingItem(getString(R.string.feedback), "", true))
        items.add(SettingItem(getString(R.string.share_app, getString(R.string.app_name)), "", false, false, false, R.drawable.ic_apk))
        if (AppHelper.getAppMarketPackage(this) != null) {
            items.add(SettingItem(getString(R.string.go_score), "", true))
        }
        items.add(SettingItem(getString(R.string.go_source_star), "", true))
        items.add(SettingItem(getString(R.string.about), getString(R.string.version_pattern, "1.0.0"), true))
        listOf(R.string.language, R.string.hao_to_use, R.string.switch_theme).forEach { items.add(SettingItem(getString(it), "", true)) }
        cleanCacheItem = SettingItem(getString(R.string.clean_cache), "", false)
        // The size update is posted to the main thread, so it cannot run before onCreate returns,
        // and by then the entry has been added below.
        loadCacheSize()
        items.add(cleanCacheItem!!)
    }

    /**
     * Copies the installed APK from sourceDir into the cache under a named file, then shares it on
     * the UI thread, or shows a toast if the copy is missing.
     */
    private fun shareApp() {
        loadDialog.show()
        Schedulers.io().scheduleDirect {
            val info = packageManager.getPackageInfo(packageName, 0)
            info?.run {
                val apk = File(applicationInfo.sourceDir)
                val target = File(cacheDir, "${getString(R.string.app_name)} v1.0.0.apk")
                // copyTo with overwrite set to false throws when the target exists, so an earlier
                // copy is deleted first.
                if (target.exists()) {
                    target.delete()
                }
                apk.copyTo(target, false)
                runOnUiThread {
                    loadDialog.dismiss()
                    if (target.exists()) {
                        SysShareUtils.shareFile(this@MoreSettingsActivity, getString(R.string.share_app, getString(R.string.app_name)), target)
                    } else {
                        ToastUtils.showShort(R.string.can_not_share)
                    }
                }
            }
        }
    }

    /**
     * Any String event reaches this method, but only the recreate action triggers recreate();
     * other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecreateAction(action: String) {
        when (action) {
            "cn.wandersnail.bleutility.ACTION_RECREATE_ACTIVITY" -> recreate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.more_settings_activity)
        setSupportActionBar(toolbar)
        setTitle(R.string.more_settings)
        // EventBus throws when the same subscriber is registered twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        loadDialog.hideMessage()
        // This first access creates the lazy adapter over items before initItems fills the list.
        lv.adapter = adapter
        initItems()
        // The title of the tapped item selects the branch; each branch either returns a dialog to
        // show or acts at once and returns null.
        lv.onItemClickListener = RejectFastItemClickListener(600, RejectableItemClickCallback { _, _, position, _ ->
            val title = items[position].content
            val dialog: BaseDialog<*>? = when (title) {
                getString(R.string.language) -> {
                    val langIndex = MMKV.defaultMMKV().decodeInt("language", 0)
                    val list = ArrayList<CheckableItem<StringValue>>()
                    // The stored index picks the checked entry; with nothing stored it defaults to
                    // 0, so follow-system starts out checked.
                    list.add(CheckableItem(StringValue(getString(R.string.follow_sys)), langIndex == 0))
                    list.add(CheckableItem(StringValue("English"), langIndex == 1))
                    list.add(CheckableItem(StringValue("简体中文"), langIndex == 2))
                    list.add(CheckableItem(StringValue("繁體中文"), langIndex == 3))
                    SingleChoiceDialog(this, list).apply {
                        setTitleRes(R.string.language)
                        setItemClickListener(LanguageSelectListener(this))
                    }
                }
                getString(R.string.hao_to_use) -> {
                    AppHelper.showVideoTutorialChooser(this)
                    null
                }
                getString(R.string.feedback) -> {
                    startActivity(Intent(this, FeedbackActivity::class.java))
                    null
                }
                getString(R.string.switch_theme) -> {
                    // The theme dialog is offered only when the network check passes; otherwise
                    // nothing is shown here.
                    if (AppHelper.ensureNetworkOrWarn(this)) {
                        ChooseThemeDialog(this)
                    } else {
                        null
                    }
                }
                getString(R.string.clean_cache) -> {
                    // Cleaning runs off the main thread, and then the size is measured again so
                    // the entry shows the new value.
                    Schedulers.io().scheduleDirect {
                        DataCleaner.cleanInternalCache(MyApplication.instance)
                        loadCacheSize()
                    }
                    null
                }
                getString(R.string.about) -> {
                    startActivity(Intent(this, AboutActivity::class.java))
                    null
                }
                getString(R.string.go_source_star) -> {
                    // The source link depends on whether the default locale's language is English.
                    if (Locale.ENGLISH.language == Locale.getDefault().language) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://github.com/example-dev/easyble-x")))
                    } else {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://gitee.com/example-dev/easyble-x")))
                    }
                    null
                }
                getString(R.string.go_score) -> {
                    AppHelper.openAppStore(this)
                    null
                }
                // The title is built with the same format argument as in initItems, so the text
                // comparison matches.
                getString(R.string.share_app, getString(R.string.app_name)) -> {
                    shareApp()
                    null
                }
                else -> null
            }
            dialog?.show()
        })
    }

    override fun onDestroy() {
        // Unregistering before super stops recreate events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
