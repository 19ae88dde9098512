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
        fun onLoopCancelled()
        fun setWriteEnabled(enabled: Boolean)
        fun showIntervalTooShort()
        fun onWriteTypeRead(writeType: Int)
        fun onError(e: Throwable)
        /**
         * The view supplies the delay between writes in a loop, in milliseconds.
         */
        fun getWriteInterval(): Long
        fun isLoopChecked(): Boolean
    }

    interface Presenter : IPresenter<WriteView> {
        /**
         * Puts the target device and characteristic into the intent as extras.
         */
        fun putWriteTarget(intent: Intent)
        fun selectCharacteristic(serviceUuid: UUID, characteristicUuid: UUID)
        fun writeData(encoding: String, data: String)
        fun stopLoop()
        /**
         * The write type of the writes, one of BluetoothGattCharacteristic's WRITE_TYPE_ values.
         */
        fun setWriteType(writeType: Int)
    }
}
