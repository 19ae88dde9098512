/*
 * Collects app-wide helpers in one singleton object: theme lookup, language switching, store and
 * video launching, dialogs, image saving, reflective field copying, UUID conversion, BLE
 * advertisement parsing and EasyBLE setup. Saved settings are read from the default MMKV store
 * under keys such as "language", "scanner_type", "is_vip" and "not_show_score_again". Each call
 * reads them again rather than caching them. Dialog buttons are wired to small private listener
 * classes at the bottom. Some are stateless singletons held in companion objects; others capture
 * the activity or callback they act on. The theme table is filled once when the object is first
 * used, and probeServer does its network work on the RxJava io scheduler and reports back on the
 * Android main thread.
 */
package cn.wandersnail.bleutility.helper

import android.animation.ValueAnimator
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.LocaleList
import android.provider.MediaStore
import android.provider.Settings
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.AdapterView

import androidx.appcompat.app.AlertDialog
import androidx.documentfile.provider.DocumentFile

import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.ScannerType
import cn.wandersnail.bleutility.AppLog
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.data.remote.entity.RecommendApp
import cn.wandersnail.bleutility.entity.StringValue
import cn.wandersnail.bleutility.model.BleDeviceCreator
import cn.wandersnail.bleutility.model.BuglyHelper
import cn.wandersnail.bleutility.ui.common.dialog.SingleChoiceDialog
import cn.wandersnail.commons.base.AppHolder
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.util.FileUtils
import cn.wandersnail.commons.util.IOUtils
import cn.wandersnail.commons.util.RomUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.SystemUtils
import cn.wandersnail.widget.dialog.DefaultAlertDialog

import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.util.Locale
import java.util.UUID

import navovo.blehelper.R

object AppHelper {
    /**
     * Maps a theme number to a two-element array: index 0 is the style resource and index 1 the
     * primary color resource. Keys 0 to 39 are filled by initThemes. The getters below index into
     * the entry directly, so a key outside that range gives a null entry and indexing it throws.
     */
    private val themeResources = SparseArray<IntArray>()
    private const val QQ_VIDEO_HELP_URL = "https://v.qq.com/x/page/l0945owfcv2.html"
    private const val QQ_VIDEO_DEMO_URL = "https://v.qq.com/x/page/o09455ntirv.html"
    private const val YOUTUBE_HELP_URL = "https://youtu.be/LJLM4v5Ui4A"
    private const val YOUTUBE_DEMO_URL = "https://youtu.be/z2jaYtywRIg"

    /**
     * Read from MMKV on every access, so a newly saved choice is seen by the next initBle call.
     * The value is 0 when never set; getScannerTypeName labels 0 as auto, and initBle then sets no
     * scanner type on the builder.
     */
    val scannerType: Int
        get() = MMKV.defaultMMKV().decodeInt("scanner_type", 0)

    /**
     * Runs once when the object is first accessed, before any theme getter can read the table.
     */
    init {
        initThemes()
    }

    /**
     * Registers 40 themes under consecutive keys, each with a style and its matching primary
     * color. getThemeIds reports the keys in ascending order because SparseArray keeps them
     * sorted, so a new theme takes the next key here.
     */
    private fun initThemes() {
        themeResources.put(0, intArrayOf(R.style.AppThemeBlue, R.color.colorPrimaryBlue))
        themeResources.put(1, intArrayOf(R.style.AppThemeRed, R.color.colorPrimaryRed))
        themeResources.put(2, intArrayOf(R.style.AppThemeGreen, R.color.colorPrimaryGreen))
        themeResources.put(3, intArrayOf(R.style.AppThemePurple, R.color.colorPrimaryPurple))
        themeResources.put(4, intArrayOf(R.style.AppThemeCoffee, R.color.colorPrimaryCoffee))
        themeResources.put(5, intArrayOf(R.style.AppThemeGold, R.color.colorPrimaryGold))
        themeResources.put(6, intArrayOf(R.style.AppThemeBrightGreen, R.color.colorPrimaryBrightGreen))
        themeResources.put(7, intArrayOf(R.style.AppThemeGray, R.color.colorPrimaryGray))
        themeResources.put(8, intArrayOf(R.style.AppThemePink, R.color.colorPrimaryPink))
        themeResources.put(9, intArrayOf(R.style.AppThemeDeepPink, R.color.colorPrimaryDeepPink))
        themeResources.put(10, intArrayOf(R.style.AppThemeOrange, R.color.colorPrimaryOrange))
        themeResources.put(11, intArrayOf(R.style.AppThemeWineRed, R.color.colorPrimaryWineRed))
        themeResources.put(12, intArrayOf(R.style.AppThemeOther1, R.color.colorPrimaryOther1))
        themeResources.put(13, intArrayOf(R.style.AppThemeOther2, R.color.colorPrimaryOther2))
        themeResources.put(14, intArrayOf(R.style.AppThemeOther3, R.color.colorPrimaryOther3))
        themeResources.put(15, intArrayOf(R.style.AppThemeOther4, R.color.colorPrimaryOther4))
        themeResources.put(16, intArrayOf(R.style.AppThemeOther5, R.color.colorPrimaryOther5))
        themeResources.put(17, intArrayOf(R.style.AppThemeOther6, R.color.colorPrimaryOther6))
        themeResources.put(18, intArrayOf(R.style.AppThemeOther7, R.color.colorPrimaryOther7))
        themeResources.put(19, intArrayOf(R.style.AppThemeOther8, R.color.colorPrimaryOther8))
        themeResources.put(20, intArrayOf(R.style.AppThemeOther9, R.color.colorPrimaryOther9))
        themeResources.put(21, intArrayOf(R.style.AppThemeOther10, R.color.colorPrimaryOther10))
        themeResources.put(22, intArrayOf(R.style.AppThemeOther11, R.color.colorPrimaryOther11))
        themeResources.put(23, intArrayOf(R.style.AppThemeOther12, R.color.colorPrimaryOther12))
        themeResources.put(24, intArrayOf(R.style.AppThemeOther13, R.color.colorPrimaryOther13))
        themeResources.put(25, intArrayOf(R.style.AppThemeOther14, R.color.colorPrimaryOther14))
        themeResources.put(26, intArrayOf(R.style.AppThemeOther15, R.color.colorPrimaryOther15))
        themeResources.put(27, intArrayOf(R.style.AppThemeOther16, R.color.colorPrimaryOther16))
        themeResources.put(28, intArrayOf(R.style.AppThemeOther17, R.color.colorPrimaryOther17))
        themeResources.put(29, intArrayOf(R.style.AppThemeOther18, R.color.colorPrimaryOther18))
        themeResources.put(30, intArrayOf(R.style.AppThemeOther19, R.color.colorPrimaryOther19))
        themeResources.put(31, intArrayOf(R.style.AppThemeOther20, R.color.colorPrimaryOther20))
        themeResources.put(32, intArrayOf(R.style.AppThemeOther21, R.color.colorPrimaryOther21))
        themeResources.put(33, intArrayOf(R.style.AppThemeOther22, R.color.colorPrimaryOther22))
        themeResources.put(34, intArrayOf(R.style.AppThemeOther23, R.color.colorPrimaryOther23))
        themeResources.put(35, intArrayOf(R.style.AppThemeOther24, R.color.colorPrimaryOther24))
        themeResources.put(36, intArrayOf(R.style.AppThemeOther25, R.color.colorPrimaryOther25))
        themeResources.put(37, intArrayOf(R.style.AppThemeOther26, R.color.colorPrimaryOther26))
        themeResources.put(38, intArrayOf(R.style.AppThemeOther27, R.color.colorPrimaryOther27))
        themeResources.put(39, intArrayOf(R.style.AppThemeOther28, R.color.colorPrimaryOther28))
    }

    /**
     * Shown from onBackPressed in place of exiting, so both buttons finish the activity. "No
     * longer prompt" stores the flag that onBackPressed checks.
     */
    fun showScoreDialog(activity: Activity) {
        DefaultAlertDialog(activity)
            .setMessage(R.string.favourable_comment_msg)
            .setNegativeButton(R.string.no_longer_prompt) {
                MMKV.defaultMMKV().encode("not_show_score_again", true)
                activity.finish()
            }
            .setPositiveButton(R.string.go_score) {
                // The activity still finishes if no store could be opened, because openAppStore
                // swallows its own failures.
                openAppStore(activity)
                activity.finish()
            }
            .show()
    }

    fun openAppStore(activity: Activity) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            val pkg = getAppMarketPackage(activity)
            intent.data = Uri.parse("market://details?id=" + activity.applicationContext.packageName)
            // getAppMarketPackage can return the ROM's store without checking that it is
            // installed, so installation is checked again here. With no package set, the system
            // picks any handler of the link.
            if (pkg != null && SystemUtils.isAppInstalled(activity, pkg)) {
                intent.setPackage(pkg)
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("http://app.mi.com/details?id=" + activity.applicationContext.packageName + "&ref=search")
                activity.startActivity(intent)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Streams the image into the shared pictures and reports whether the copy finished. On Android
     * 10 and later a MediaStore row is inserted on the primary external volume and written through
     * the content resolver. Earlier versions write a file straight into the public DCIM folder.
     * The caller's input stream is consumed and closed here, so the caller must not reuse it.
     */
    fun saveImageToGallery(context: Context, input: InputStream, filename: String): Boolean {
        var outputStream: FileOutputStream
        var file: File? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //添加图片到手机相册
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
            val external = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            val resolver = context.applicationContext.contentResolver
            val insertUri = resolver.insert(external, values)!!
            outputStream = resolver.openOutputStream(insertUri) as FileOutputStream
        } else {
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            file = File(dir, filename)
            outputStream = FileOutputStream(file)
        }
        return try {
            val buffer = ByteArray(1024)
            var length: Int
            // Copies in 1 KB chunks until read returns -1. Both streams are closed on success and
            // on failure.
            while (input.read(buffer).also { length = it } != -1) {
                outputStream.write(buffer, 0, length)
            }
            IOUtils.close(input, outputStream)
            // file is set only on the pre-Android 10 path, so only files written directly into
            // DCIM are handed to the media scanner.
            if (file != null) {
                MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
            }
            true
        } catch (e: Exception) {
            IOUtils.close(input, outputStream)
            false
        }
    }

    fun showUpdateDialog(activity: Activity) {
        // When fetchUpgradeInfo returns null, no dialog is shown. Otherwise the update_content
        // format is filled with the version name, the formatted file size and the feature text, in
        // that order. The non-cancelable dialog makes the user choose between the shared ignore
        // and download listener instances.
        BuglyHelper.fetchUpgradeInfo()?.apply {
            DefaultAlertDialog(activity)
                .setTitle(R.string.find_new_ver)
                .setTextGravity(Gravity.START)
                .setMessage(activity.getString(R.string.update_content, versionName, FileUtils.formatFileSize(fileSize), newFeature))
                .setNegativeButton(R.string.ignore, IgnoreListener.instance)
                .setPositiveButton(R.string.download, DownloadListener.instance)
                .setCancelable(false)
                .show()
        }
    }

    fun showOpenFolderFailed(activity: Activity) {
        DefaultAlertDialog(activity)
            .setMessage(R.string.open_folder_failed_warn)
            .setPositiveButton(R.string.got_it, null)
            .show()
    }

    /**
     * Asks whether the user wants help. The positive button leads into showVideoTutorialChooser
     * through ViewHelpListener.
     */
    fun showCheckHelpDialog(activity: Activity) {
        DefaultAlertDialog(activity)
            .setMessage(R.string.check_help_prompt)
            .setNegativeButton(R.string.no_need, null)
            .setPositiveButton(R.string.view, ViewHelpListener(activity))
            .setCancelable(false)
            .show()
    }

    fun showVideoTutorialChooser(activity: Activity) {
        // Only the first item's label depends on the locale. For example, zh_CN gets the first
        // label, zh_TW the second, and en_US or any other non-Chinese locale gets the English one.
        val locale = Locale.getDefault()
        // Both Chinese locales share the language "zh"; Taiwan's country marks the traditional one.
        val qqVideo = if (locale.language == Locale.SIMPLIFIED_CHINESE.language && locale.country != Locale.TRADITIONAL_CHINESE.country) {
            "腾讯视频"
        } else if (locale.language == Locale.TRADITIONAL_CHINESE.language) {
            "騰訊視頻"
        } else {
            "Tencent Video"
        }
        // Item order matters: VideoChooserListener opens the first help video for position 0 and
        // the second one for any other position.
        val items = arrayOf<CharSequence>(qqVideo, "YouTuBe")
        AlertDialog.Builder(activity)
            .setItems(items, VideoChooserListener(activity))
            .show()
    }

    /**
     * Builds one checkable entry per name from getCharsets and checks the one equal to current; a
     * current value missing from the list leaves every entry unchecked. The chosen name reaches
     * callback through EncodingSelectListener, which looks up the clicked position in this same
     * items list.
     */
    fun showEncodingDialog(activity: Activity, current: String, callback: (encoding: String) -> Unit) {
        val items = mutableListOf<CheckableItem<StringValue>>()
        getCharsets().forEach {
            items.add(CheckableItem(StringValue(it), it == current))
        }
        val dialog = SingleChoiceDialog(activity, items)
        dialog.setTitleRes(R.string.encoding)
        dialog.setItemClickListener(EncodingSelectListener(callback, items, dialog))
        dialog.show()
    }

    /**
     * Starts the activity only when AppHolder has no live instance registered under the intent's
     * target class name. An intent without an explicit component returns here without starting
     * anything.
     */
    fun startActivityIfNotRunning(context: Context, intent: Intent) {
        val className = intent.component?.className ?: return
        if (AppHolder.getInstance().getActivity(className) == null) {
            context.startActivity(intent)
        }
    }

    /**
     * Animates from start to end over 200 ms and passes each frame's value to func. The overshoot
     * interpolator with tension 1 lets values run briefly past end before settling; for example, 0
     * to 100 may report a little above 100 near the finish, so func must accept values outside the
     * range.
     */
    fun animateInt(start: Int, end: Int, func: (value: Int) -> Unit) {
        val animator = ValueAnimator.ofInt(start, end)
        animator.interpolator = OvershootInterpolator(1f)
        animator.addUpdateListener(AnimatorUpdateListener(func))
        animator.duration = 200
        animator.start()
    }

    /**
     * Applies the saved language to the context's resources: 1 is English, 2 simplified Chinese, 3
     * traditional Chinese. The unset value -1, or any other value, falls back to the application's
     * own locale. createLocaleConfiguration repeats the same mapping, so the two must change
     * together.
     */
    fun applyLanguage(context: Context) {
        val locale = when (MMKV.defaultMMKV().decodeInt("language", -1)) {
            1 -> Locale.ENGLISH
            2 -> Locale.SIMPLIFIED_CHINESE
            3 -> Locale.TRADITIONAL_CHINESE
            else -> MyApplication.getInstance().locale
        }
        val configuration = context.resources.configuration
        configuration.locale = locale
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }

    /**
     * Returns at once. The probe runs on the io scheduler, and ServerProbe delivers the result to
     * callback later.
     */
    fun probeServer(callback: (reachable: Boolean) -> Unit) {
        Schedulers.io().scheduleDirect(ServerProbe(callback))
    }

    /**
     * 通过反射拷贝相同名字的字段。
     */
    fun copyFields(from: Any, to: Any): Boolean {
        return try {
            // declaredFields covers only the exact runtime class, so fields inherited from
            // superclasses are never copied.
            val fromFields = from.javaClass.declaredFields
            val toFields = to.javaClass.declaredFields
            // Each source field is matched by name, wherever the target declares it.
            for (field1 in fromFields) {
                val field2 = toFields.firstOrNull { it.name == field1.name } ?: continue
                field1.isAccessible = true
                field2.isAccessible = true
                // Same-named fields whose types differ are skipped rather than converted.
                if (field1.type == field2.type) {
                    field2[to] = field1[from]
                }
            }
            true
        } catch (e: Exception) {
            // A reflection failure on any field ends the copy with false, but fields copied before
            // it stay changed on the target.
            e.printStackTrace()
            false
        }
    }

    /**
     * 字节数组转UUID
     *
     * @param bytes byte[]
     * @return uuid
     */
    fun bytesToUuid(bytes: ByteArray): UUID {
        if (bytes.size != 16) {
            throw IllegalArgumentException("ByteArray's size must be 8")
        }
        // Reading little-endian reverses the array relative to the textual UUID. Bytes 0 to 7
        // become the low half and bytes 8 to 15 the high half, so bytes[15] ends up as the first
        // two hex digits of the result.
        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        val low = buffer.long
        val high = buffer.long
        return UUID(high, low)
    }

    /**
     * 通过16位或32位UUID转成蓝牙基础UUID
     *
     * @param shortUuid 16位或32位UUID
     * @return 基础UUID
     */
    fun toBaseUuid(shortUuid: Long): UUID {
        // The short value is shifted into the top 32 bits of the most significant half and 0x1000
        // is added; the least significant half is fixed. For example, 0x180D gives a most
        // significant half of 0x0000180D00001000, and 0x12345678 gives 0x1234567800001000. Any
        // bits of shortUuid above bit 31 are shifted out and lost.
        return UUID(0x1000L + (shortUuid shl 32), -0x7fffff7fa064cb05L)
    }

    /**
     * 获取主题资源ID
     */
    fun getThemeColor(themeType: Int): Int {
        // Returns a color resource ID, not a color value. themeType must be one of the keys
        // registered in initThemes.
        return themeResources.get(themeType)[1]
    }

    /**
     * Returns the keys 0 to 39 in ascending order; each of them can be passed to getThemeStyle or
     * getThemeColor.
     */
    fun getThemeIds(): ArrayList<Int> {
        val ids = ArrayList<Int>()
        for (i in 0 until themeResources.size()) {
            ids.add(themeResources.keyAt(i))
        }
        return ids
    }

    /**
     * Returns the style resource stored at index 0 of the theme's pair; the same key rule as
     * getThemeColor applies.
     */
    fun getThemeStyle(themeType: Int): Int {
        return themeResources.get(themeType)[0]
    }

    /**
     * Reads one color attribute from the context's current theme and falls back to black when the
     * theme does not define it. The typed array is recycled before returning, as the framework
     * requires.
     */
    fun resolveColorAttr(context: Context, attr: Int): Int {
        val typedArray = context.obtainStyledAttributes(intArrayOf(attr))
        val colorValue = typedArray.getColor(0, Color.BLACK)
        typedArray.recycle()
        return colorValue
    }

    /**
     * Builds a configuration carrying the saved language, using the same 1/2/3 mapping as
     * applyLanguage. On Android 7 and later it also sets the process-wide default locale list, so
     * the choice reaches beyond the returned configuration.
     */
    fun createLocaleConfiguration(context: Context): Configuration {
        val locale = when (MMKV.defaultMMKV().decodeInt("language", -1)) {
            1 -> Locale.ENGLISH
            2 -> Locale.SIMPLIFIED_CHINESE
            3 -> Locale.TRADITIONAL_CHINESE
            else -> MyApplication.getInstance().locale
        }
        return context.resources.configuration.apply {
            setLocale(locale)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val localeList = LocaleList(locale)
                LocaleList.setDefault(localeList)
                setLocales(localeList)
            }
        }
    }

    /**
     * Picks a store package in two steps. If the ROM is recognized, its own store is returned at
     * once, without checking that it is installed. Otherwise the list below is tried in order and
     * the first installed package wins. The result is null when neither step finds one, and
     * openAppStore then sets no package.
     */
    fun getAppMarketPackage(context: Context): String? {
        var pkg: String? = null
        if (RomUtils.isEMUI()) {
            pkg = "com.huawei.appmarket"
        } else if (RomUtils.isMIUI()) {
            pkg = "com.xiaomi.market"
        } else if (RomUtils.isVivoOS()) {
            pkg = "com.bbk.appstore"
        } else if (RomUtils.isOppoOS()) {
            pkg = "com.oppo.market"
        }
        if (pkg == null) {
            val packages = arrayOf(
                "com.huawei.appmarket",
                "com.xiaomi.market",
                "com.bbk.appstore",
                "com.oppo.market",
                "com.tencent.android.qqdownloader",
                "com.baidu.appsearch",
                "com.qihoo.appstore",
                "com.pp.assistant",
                "com.wandoujia.phoenix2"
            )
            for (s in packages) {
                if (SystemUtils.isAppInstalled(context, s)) {
                    pkg = s
                    break
                }
            }
        }
        return pkg
    }

    /**
     * The numbers match those initBle maps to scanner types; 0 and any unknown value are labelled
     * auto.
     */
    fun getScannerTypeName(context: Context, type: Int): String {
        return when (type) {
            1 -> context.getString(R.string.legacy)
            2 -> context.getString(R.string.le_scanner)
            3 -> context.getString(R.string.classic_bluetooth)
            else -> context.getString(R.string.auto)
        }
    }

    fun getCharsets(): MutableList<String> {
        // The first four entries are always returned without any check. Only the three names below
        // are probed with Charset.forName, and each is added, in this order, when the runtime
        // supports it.
        val charsets = mutableListOf("hex", "us-ascii", "iso-8859-1", "utf-8")
        //添加常用的
        arrayOf("gbk", "gb2312", "gb18030").forEach {
            try {
                Charset.forName(it)
                charsets.add(it)
            } catch (ignore: Exception) {
            }
        }
        return charsets
    }

    /**
     * ColorStateList uses the first state set that matches, so row order decides: a disabled view
     * is settled by the first two rows before the pressed and checked rows are reached. The masks
     * keep the RGB and cap the alpha; for example, 0xFF2196F3 becomes 0x992196F3 when disabled and
     * checked, and 0xCC2196F3 when checked. Unchecked states use light gray.
     */
    fun createColorStateList(color: Int): ColorStateList {
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_enabled, android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_pressed, -android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_pressed, android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        )
        val colors = intArrayOf(
            (color and 0x99ffffff.toInt()),
            Color.LTGRAY,
            Color.LTGRAY,
            color and 0xcCffffff.toInt(),
            color and 0xcCffffff.toInt(),
            Color.LTGRAY
        )
        return ColorStateList(states, colors)
    }

    /**
     * Opens a recommended app's store page, choosing the store by substring matches in
     * app.markets. The ROM's own store wins when markets names it and it is installed. Otherwise
     * the named stores are tried in the fixed order below and the first installed one is used.
     * With no installed match, or with null markets, app.detailUrl is opened as a web link, and a
     * failure there is ignored.
     */
    fun openRecommendApp(context: Context, app: RecommendApp) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            var pkg: String? = null
            val markets = app.markets ?: ""
            if (RomUtils.isEMUI() && markets.contains("huawei")) {
                if (SystemUtils.isAppInstalled(context, "com.huawei.appmarket")) {
                    pkg = "com.huawei.appmarket"
                }
            } else if (RomUtils.isMIUI() && markets.contains("xiaomi")) {
                if (SystemUtils.isAppInstalled(context, "com.xiaomi.market")) {
                    pkg = "com.xiaomi.market"
                }
            } else if (RomUtils.isVivoOS() && markets.contains("vivo")) {
                if (SystemUtils.isAppInstalled(context, "com.bbk.appstore")) {
                    pkg = "com.bbk.appstore"
                }
            } else if (RomUtils.isOppoOS() && markets.contains("oppo")) {
                if (SystemUtils.isAppInstalled(context, "com.oppo.market")) {
                    pkg = "com.oppo.market"
                }
            }
            if (pkg == null) {
                val list = mutableListOf<String>()
                if (markets.contains("huawei")) {
                    list.add("com.huawei.appmarket")
                }
                if (markets.contains("xiaomi")) {
                    list.add("com.xiaomi.market")
                }
                if (markets.contains("vivo")) {
                    list.add("com.bbk.appstore")
                }
                if (markets.contains("oppo")) {
                    list.add("com.oppo.market")
                }
                if (markets.contains("tencent")) {
                    list.add("com.tencent.android.qqdownloader")
                }
                if (markets.contains("baidu")) {
                    list.add("com.baidu.appsearch")
                }
                if (markets.contains("wandoujia")) {
                    list.add("com.wandoujia.phoenix2")
                }
                if (markets.contains("pp")) {
                    list.add("com.pp.assistant")
                }
                for (s in list) {
                    if (SystemUtils.isAppInstalled(context, s)) {
                        pkg = s
                        break
                    }
                }
            }
            intent.data = Uri.parse("market://details?id=${app.packageName}")
            if (pkg != null && SystemUtils.isAppInstalled(context, pkg)) {
                intent.setPackage(pkg)
            } else {
                // Throwing here is how the no-store case reaches the detailUrl fallback in the
                // catch below.
                throw Exception()
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(app.detailUrl)
                context.startActivity(intent)
            } catch (ignore: Exception) {
            }
        }
    }

    /**
     * The folder picked for an export, or null, with the export failure shown, when it cannot be
     * written.
     */
    fun writableFolder(context: Context, uri: Uri?): DocumentFile? {
        val dir = uri?.let { DocumentFile.fromTreeUri(context, it) }
        if (dir != null && dir.canWrite()) return dir
        ToastUtils.showShort("${context.getString(R.string.export_fail)}: ${context.getString(R.string.no_write_permission)}")
        return null
    }

    /**
     * Returns true when a network is available. Otherwise it dismisses any dialog already kept in
     * MyApplication.updateDialog, so warnings do not stack. It then stores and shows a new warning
     * offering the settings screen or the lite edition, and returns false so the caller can stop.
     */
    fun ensureNetworkOrWarn(activity: Activity): Boolean {
        return if (MyApplication.getInstance().noNetworkChecker.isNetworkAvailable()) {
            true
        } else {
            MyApplication.getInstance().updateDialog?.dismiss()
            MyApplication.getInstance().updateDialog = DefaultAlertDialog(activity)
                .setTitle(R.string.waring)
                .setMessage(R.string.standard_edition_no_net_warn)
                .setPositiveButton(R.string.go_settings, GoSettingsListener(activity))
                .setNegativeButton(R.string.switch_to_lite, SwitchToLiteListener.instance)
                .show()
            false
        }
    }

    /**
     * Walks the advertising data as length-type-data structures, where the length byte counts the
     * type byte plus the data. Returns true on the first service or solicitation UUID found in
     * uuids. Short UUIDs are expanded with the fixed base suffix before comparing, so uuids must
     * hold full 128-bit values. A null record, a zero length byte, too few bytes left or any parse
     * error ends the search with false.
     */
    fun hasServiceUuidInList(uuids: List<UUID>, scanRecord: ByteArray?): Boolean {
        if (scanRecord == null) {
            return false
        }
        return try {
            val buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN)
            // A length byte, a type byte and at least one data byte must remain for another
            // structure to be read.
            while (buffer.remaining() > 2) {
                var fieldLen = buffer.get().toInt()
                // A zero length byte marks padding after the last structure.
                if (fieldLen == 0) {
                    break
                }
                when (buffer.get().toInt()) { //dataType
                    0x02, 0x03 -> { //uuid16不完整, uuid16完整
                        // fieldLen still includes the type byte, so the loop ends at 1 once all
                        // data is read. For example, the bytes 03 03 0D 18 have length 3: the loop
                        // reads 0x180D as 0000180d-0000-1000-8000-00805f9b34fb and leaves fieldLen
                        // at 1, with the buffer at the next structure.
                        while (fieldLen >= 2) {
                            val s = String.format(
                                Locale.US,
                                "%08x-0000-1000-8000-00805f9b34fb",
                                buffer.short
                            )
                            if (uuids.contains(UUID.fromString(s))) {
                                return true
                            }
                            fieldLen -= 2
                        }
                    }
                    0x04, 0x05 -> { //uuid32不完整, uuid32完整
                        while (fieldLen >= 4) {
                            val s = String.format(
                                Locale.US,
                                "%08x-0000-1000-8000-00805f9b34fb",
                                buffer.int
                            )
                            if (uuids.contains(UUID.fromString(s))) {
                                return true
                            }
                            fieldLen -= 4
                        }
                    }
                    0x06, 0x07 -> { //uuid128不完整, uuid128完整
                        while (fieldLen >= 16) {
                            // 128-bit UUIDs are stored little-endian, so the first eight bytes are
                            // the least significant half.
                            val lsb = buffer.long
                            val msb = buffer.long
                            if (uuids.contains(UUID(msb, lsb))) {
                                return true
                            }
                            fieldLen -= 16
                        }
                    }
                    0x14 -> { //List of 16-bit Service Solicitation UUIDs
                        while (fieldLen >= 2) {
                            val s = String.format(
                                Locale.US,
                                "%08x-0000-1000-8000-00805f9b34fb",
                                buffer.short
                            )
                            if (uuids.contains(UUID.fromString(s))) {
                                return true
                            }
                            fieldLen -= 2
                        }
                    }
                    0x15 -> { //List of 128-bit Service Solicitation UUIDs
                        while (fieldLen >= 16) {
                            val lsb = buffer.long
                            val msb = buffer.long
                            if (uuids.contains(UUID(msb, lsb))) {
                                return true
                            }
                            fieldLen -= 16
                        }
                    }
                    else -> {
                        // Skips the data of any other type; the type byte has already been read,
                        // hence the minus one.
                        buffer.position(buffer.position() + fieldLen - 1)
                    }
                }
            }
            false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Single-UUID form of hasServiceUuidInList, with the same null and parse-error results.
     */
    fun hasServiceUuid(uuid: UUID, scanRecord: ByteArray?): Boolean {
        return hasServiceUuidInList(listOf(uuid), scanRecord)
    }

    /**
     * 初始化EasyBLE
     */
    fun initBle(activity: Activity) {
        // The order is: destroy the current instance, configure a new builder, build it, then
        // initialize with the application. A scannerType of 0, or any unknown value, sets no
        // scanner type on the builder.
        EasyBLE.getInstance().destroy()
        val builder = EasyBLE.getBuilder()
        builder.setLogger(AppLog.getInstance())
        builder.setDeviceCreator(BleDeviceCreator())
        when (scannerType) {
            1 -> builder.setScannerType(ScannerType.LEGACY)
            2 -> builder.setScannerType(ScannerType.LE)
            3 -> builder.setScannerType(ScannerType.CLASSIC)
        }
        builder.build()
        EasyBLE.getInstance().initialize(activity.application)
        EasyBLE.getInstance().setLogEnabled(true)
    }

    /**
     * True for any Chinese-language locale, whatever its country.
     */
    fun isChineseLocale(): Boolean {
        return Locale.CHINESE.language == Locale.getDefault().language
    }

    fun isSupportedCharset(charset: String): Boolean {
        return getCharsets().contains(charset)
    }

    /**
     * True only when the language is zh and the country is CN.
     */
    fun isSimplifiedChineseLocale(): Boolean {
        return Locale.SIMPLIFIED_CHINESE.language == Locale.getDefault().language
                && Locale.SIMPLIFIED_CHINESE.country == Locale.getDefault().country
    }

    /**
     * 判断是否不是大陆中文
     */
    fun isNonMainlandChinese(): Boolean {
        // For example, zh_TW gives true, while zh_CN and any non-Chinese locale give false.
        return isChineseLocale() && !isSimplifiedChineseLocale()
    }

    /**
     * False when the key was never written.
     */
    fun isVip(): Boolean {
        return MMKV.defaultMMKV().decodeBool("is_vip")
    }

    /** Update dialog: ignore this version, so the pending download is dropped. */
    private class IgnoreListener : View.OnClickListener {
        override fun onClick(v: View?) {
            BuglyHelper.cancelDownload()
        }

        companion object {
            val instance = IgnoreListener()
        }
    }

    /** Update dialog: download the new version. */
    private class DownloadListener : View.OnClickListener {
        override fun onClick(v: View?) {
            BuglyHelper.startDownload()
        }

        companion object {
            val instance = DownloadListener()
        }
    }

    /** Help prompt: shows where the video tutorial can be watched. */
    private class ViewHelpListener(private val activity: Activity) : View.OnClickListener {
        override fun onClick(v: View?) {
            showVideoTutorialChooser(activity)
        }
    }

    /** Opens the help video on Tencent Video (item 0) or YouTube (item 1). */
    private class VideoChooserListener(private val activity: Activity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            try {
                // Any position other than 0 opens the second URL; a missing browser is silently
                // ignored.
                val url = if (which == 0) QQ_VIDEO_HELP_URL else YOUTUBE_HELP_URL
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (ignore: Exception) {
            }
        }
    }

    /** Encoding dialog: hands the chosen charset to the callback and closes the dialog. */
    private class EncodingSelectListener(
        private val callback: (encoding: String) -> Unit,
        private val items: List<CheckableItem<StringValue>>,
        private val dialog: SingleChoiceDialog<StringValue>
    ) : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // position indexes the same items list the dialog was built from, so the name passed
            // on is the one the user clicked.
            callback(items[position].data.value)
            dialog.dismiss()
        }
    }

    /**
     * Forwards each frame's value to func; the cast holds because animateInt creates the animator
     * with ofInt.
     */
    private class AnimatorUpdateListener(private val func: (value: Int) -> Unit) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            func(animation.animatedValue as Int)
        }
    }

    /**
     * Network probe of the standard edition: tells whether the app's config server answers. The
     * server setting "bleutility.server" (or BLEUTILITY_SERVER) points it at another host, as it
     * does for every request of the app. The callback runs on the main thread.
     */
    private class ServerProbe(private val callback: (reachable: Boolean) -> Unit) : Runnable {
        override fun run() {
            val server = System.getProperty("bleutility.server") ?: System.getenv("BLEUTILITY_SERVER")
            val success = try {
                val connection = URL("${server ?: "https://config.example"}/app/config.json").openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                // Reading responseCode sends the request and waits for the answer. Any HTTP status
                // counts as reachable; only an exception, such as a 5-second timeout or an unknown
                // host, gives false.
                connection.responseCode
                connection.disconnect()
                true
            } catch (e: Exception) {
                false
            }
            AndroidSchedulers.mainThread().scheduleDirect { callback(success) }
        }
    }

    /** No-network dialog: opens the system's network settings. */
    private class GoSettingsListener(private val activity: Activity) : View.OnClickListener {
        override fun onClick(v: View?) {
            try {
                activity.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
            } catch (ignore: Exception) {
            }
        }
    }

    /** No-network dialog: switches the app to the lite edition, which needs no network. */
    private class SwitchToLiteListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // The flag is stored before the event is posted, so anything reacting to the event can
            // already read it.
            MMKV.defaultMMKV().encode("is_current_lite", true)
            EventBus.getDefault().post("cn.wandersnail.bleutility.ACTION_SWITCH_APP_TO_LITE_EDITION")
        }

        companion object {
            val instance = SwitchToLiteListener()
        }
    }
}
