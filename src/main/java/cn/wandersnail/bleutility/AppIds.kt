package cn.wandersnail.bleutility

import navovo.blehelper.R

/**
 * Resource ids under the names the screens use: ViewIds are the view ids of R.id, styleable the
 * attribute arrays of R.styleable.
 */
object AppIds {
    object ViewIds {
        val btnClearCount = R.id.btnClearCount
        val btnClearScreen = R.id.btnClearScreen
        val btnPauseOrResume = R.id.btnPauseOrResume
        val btnWrite = R.id.btnWrite
        val chkAutoScroll = R.id.chkAutoScroll
        val chkLoop = R.id.chkLoop
        val chkOnlyBle = R.id.chkOnlyBle
        val chkOnlyFavorites = R.id.chkOnlyFavorites
        val chkOnlyNameNonnull = R.id.chkOnlyNameNonnull
        val container = R.id.container
        val etAsciiValue = R.id.etAsciiValue
        val etDelay = R.id.etDelay
        val etHexValue = R.id.etHexValue
        val etNameOrAddr = R.id.etNameOrAddr
        val etUuid = R.id.etUuid
        val ivClose = R.id.ivClose
        val ivFastSend = R.id.ivFastSend
        val ivHistory = R.id.ivHistory
        val ivWriteIndicator = R.id.ivWriteIndicator
        val layoutSettings = R.id.layoutSettings
        val lv = R.id.lv
        val rootView = R.id.rootView
        val sbRssi = R.id.sbRssi
        val tvDefault = R.id.tvDefault
        val tvNoResponse = R.id.tvNoResponse
        val tvReceiveData = R.id.tvReceiveData
        val tvRssi = R.id.tvRssi
        val tvSigned = R.id.tvSigned
        val tvWriteEncoding = R.id.tvWriteEncoding
    }

    object styleable {
        @JvmField
        val RippleLayout: IntArray = R.styleable.RippleLayout
    }
}
