/*
 * Declares the MVP contract for saved quick-send commands: the model loads, observes, inserts,
 * updates and deletes FastSendCmd2 rows and checks for duplicates by encoding and text, while the
 * presenter relays them to the view and writes a chosen command to the device and characteristic
 * given to setWriteTarget.
 */
package cn.wandersnail.bleutility.contract

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import cn.wandersnail.ble.Device
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd2
import cn.wandersnail.bleutility.mvp.IPresenter
import cn.wandersnail.bleutility.mvp.MvpView
import cn.wandersnail.commons.base.entity.CheckableItem
import java.util.UUID

interface FastSendCmdContract {

    interface FastSendCmdView : MvpView {
        fun showCommands(cmds: List<FastSendCmd2>)
        fun showEditor(cmd: FastSendCmd2)
        fun hideEditor()
        fun showDuplicateWarning()
        fun setEditable(editable: Boolean)
        fun showWriteResult(success: Boolean)
        fun setSelectAllOffered(offered: Boolean)
        fun showNoRecord()
        fun confirmDeleteSelected()
        /**
         * Hands the presenter the items the view currently lists, each command paired with its
         * checked state.
         */
        fun getData(): List<CheckableItem<FastSendCmd2>>
        fun fillWriteBox(cmd: FastSendCmd2)
        fun showFormatError()
    }

    interface Presenter : IPresenter<FastSendCmdView> {
        fun loadCommands()
        fun observeData(activity: FragmentActivity)
        fun setWriteTarget(device: Device, serviceUuid: UUID, characteristicUuid: UUID)
        fun saveCommand(name: String, encoding: String, cmd: String, fastSendCmd: FastSendCmd2)
        fun importCommand(name: String, encoding: String, cmd: String)
        fun sendCommand(cmd: FastSendCmd2)
        fun deleteCommand(id: Long)
        fun saveOrder()
    }

    interface FastSendCmdModel : cn.wandersnail.bleutility.mvp.IModel {
        fun loadCommands()
        fun observeCommands(activity: FragmentActivity, observer: Observer<List<FastSendCmd2>>)
        fun insertCommand(cmd: FastSendCmd2)
        fun updateCommand(cmd: FastSendCmd2)
        /**
         * The id may be null, and the duplicate answer comes back through the callback rather than
         * as a return value.
         */
        fun checkDuplicate(id: Long?, encoding: String, cmd: String, callback: cn.wandersnail.bleutility.callback.ValueCallback<Boolean>)
        fun deleteCommand(cmdId: Long)
    }
}
