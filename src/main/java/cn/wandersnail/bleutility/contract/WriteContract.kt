package cn.wandersnail.bleutility.contract

import android.content.Intent
import cn.wandersnail.bleutility.mvp.IPresenter
import cn.wandersnail.bleutility.mvp.MvpView
import java.util.UUID

/**
 * Contract for writing data to a characteristic, once or in a loop.
 */
interface WriteContract {

    interface WriteView : MvpView {
        fun showData(data: String)
        fun onWriteStart()
        fun setLoopEnabled(enabled: Boolean)
        fun onWriteFinished()
        fun onProgress(current: Int)
        fun onError(e: Throwable)
        /**
         * The view supplies the delay between writes in a loop, in milliseconds.
         */
        fun getWriteInterval(): Long
        fun isWriting(): Boolean
    }

    interface Presenter : IPresenter<WriteView> {
        /**
         * The target device and characteristic are read from the intent that opened the screen.
         */
        fun handleIntent(intent: Intent)
        fun connectCharacteristic(serviceUuid: UUID, characteristicUuid: UUID)
        fun writeData(data: String, encoding: String)
        fun startLoop()
        /**
         * Interval in milliseconds between looped writes.
         */
        fun setInterval(millis: Int)
    }
}
