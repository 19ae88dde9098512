package cn.wandersnail.bleutility

import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.tencent.mmkv.MMKV
import navovo.blehelper.R
import org.junit.Before
import org.robolectric.shadows.ShadowDialog

/** The lite edition's screens against the stand-in devices, with the helpers their tests share. */
abstract class LiteTest : BleDevicesTest() {
    @Before
    fun hideNotice() {
        // the config's notice would pop up over the dialogs under test
        MMKV.defaultMMKV().encode("last_notice_show_time", System.currentTimeMillis())
    }

    fun clickText(root: View, text: String) {
        find(root) { it is TextView && it.text.toString() == text && it.isShown }!!.performClick()
    }

    fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

    /** A row's view, bound to what the row holds now. */
    fun rowView(lv: ListView, position: Int): View = lv.adapter.getView(position, null, lv)

    fun clickRow(lv: ListView, position: Int) {
        lv.performItemClick(rowView(lv, position), position, position.toLong())
    }

    /** Picks an entry of the latest single-choice or bottom-choice dialog. */
    fun choose(position: Int) = clickRow(dialog().findViewById(R.id.lv)!!, position)
}
