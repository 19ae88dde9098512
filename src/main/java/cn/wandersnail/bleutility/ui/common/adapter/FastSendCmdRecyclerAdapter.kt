/*
 * Shows saved fast-send commands as checkable rows with three modes: normal, select and sort. In
 * normal mode a tap opens the editor, a long press fills the write box, and the send button sends
 * the command. Select mode shows checkboxes for select-all and delete; checking any box from
 * normal mode turns select mode on. Sort mode shows a drag handle that starts an ItemTouchHelper
 * drag, and the order is saved when the drag ends. Each row's position is stored in its view tag
 * at bind time, and the listeners use that tag to find their item; selectedCount tracks how many
 * rows are checked.
 */
package cn.wandersnail.bleutility.ui.common.adapter

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import cn.wandersnail.bleutility.contract.FastSendCmdContract
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd2
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.recyclerview.BaseItemTouchAdapter
import cn.wandersnail.widget.recyclerview.BaseItemTouchViewHolder
import navovo.blehelper.R

class FastSendCmdRecyclerAdapter(
    private val presenter: FastSendCmdContract.Presenter,
    list: MutableList<CheckableItem<FastSendCmd2>>
) : BaseItemTouchAdapter<CheckableItem<FastSendCmd2>, FastSendCmdRecyclerAdapter.ViewHolder>(list) {
    /**
     * Number of checked items, kept in step by setAllChecked and updateSelectedCount;
     * toggleAllChecked and confirmDeleteChecked read it.
     */
    private var selectedCount = 0
    /**
     * Must be set from outside before the drag handle can start a drag; while it is null, touching
     * the handle does nothing.
     */
    var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Only switching on triggers a refresh here; switching off refreshes through setAllChecked,
     * which also clears every check and ends the view's edit state.
     */
    var selectMode = false
        set(value) {
            if (value && field != value) {
                notifyDataSetChanged()
            }
            // The field is set before the checks are cleared, so rows rebound by setAllChecked
            // already see select mode as off.
            field = value
            if (!value) {
                setAllChecked(false)
                presenter.view?.setEditable(false)
            }
        }
    /**
     * Switching sort mode on rebinds every row, which hides the send button, shows the drag handle
     * and disables the checkboxes.
     */
    var sortMode = false
        set(value) {
            if (value && field != value) {
                notifyDataSetChanged()
            }
            field = value
        }

    private fun setAllChecked(checked: Boolean) {
        items.forEach {
            it.isChecked = checked
        }
        selectedCount = if (checked) items.size else 0
        notifyDataSetChanged()
        // After checking everything the view offers "uncheck all", and vice versa.
        presenter.view?.setSelectAllOffered(!checked)
    }

    private fun updateSelectedCount() {
        var count = 0
        // Recounts from scratch instead of adding or subtracting, so duplicate or repeated change
        // events cannot push the count out of step.
        items.forEach { if (it.isChecked) count++ }
        selectedCount = count
        // An empty list gives 0 == 0, so the view offers "uncheck all".
        presenter.view?.setSelectAllOffered(selectedCount != this.items.size)
    }

    inner class ViewHolder(itemView: View) : BaseItemTouchViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.tvName)
        val encodingText: TextView = itemView.findViewById(R.id.tvEncoding)
        val valueText: TextView = itemView.findViewById(R.id.tvValue)
        val sendText: TextView = itemView.findViewById(R.id.tvSend)
        val checkBox: CheckBox = itemView.findViewById(R.id.chk)
        val sortIcon: ImageView = itemView.findViewById(R.id.ivSort)

        init {
            // With no resolvable activity the command is sent without the network check; otherwise
            // it is sent only when ensureNetworkOrWarn returns true.
            sendText.setOnClickListener {
                val activity = UiUtils.getActivityByContext(it.context)
                if (activity == null || AppHelper.ensureNetworkOrWarn(activity)) {
                    presenter.sendCommand(items[itemView.tag as Int].data)
                }
            }
            // Returning true consumes every touch on the handle, and a drag starts on the first
            // ACTION_DOWN.
            sortIcon.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    itemTouchHelper?.startDrag(this)
                }
                true
            }
        }

        override fun onDrag() {
        }

        override fun onSwipe() {
        }

        /**
         * Called when a drag or swipe gesture ends, so every completed reorder is saved.
         */
        override fun onClear() {
            presenter.saveOrder()
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, data: CheckableItem<FastSendCmd2>, position: Int) {
        // The tag is set before the checkbox state below, because setting isChecked can fire the
        // checked-change listener, and that listener reads this tag.
        holder.itemView.tag = position
        holder.nameText.text = data.data.name
        holder.encodingText.text = data.data.encoding
        holder.valueText.text = "${holder.valueText.context.getString(R.string.data)}：${data.data.cmd}"
        holder.sendText.visibility = if (sortMode || selectMode) View.GONE else View.VISIBLE
        holder.sortIcon.visibility = if (sortMode) View.VISIBLE else View.GONE
        holder.checkBox.isChecked = data.isChecked
        holder.checkBox.isEnabled = !sortMode
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_fast_send_cmd, parent, false)
        itemView.setOnClickListener {
            if (!selectMode && !sortMode) {
                presenter.view?.showEditor(items[it.tag as Int].data)
            }
        }
        itemView.setOnLongClickListener {
            if (!selectMode && !sortMode) {
                presenter.view?.fillWriteBox(items[it.tag as Int].data)
            }
            true
        }
        // Checking one box in normal mode switches on select mode and edit mode, so a single tick
        // starts a selection.
        itemView.findViewById<CheckBox>(R.id.chk).setOnCheckedChangeListener { _, isChecked ->
            val item = items[itemView.tag as Int]
            item.isChecked = isChecked
            updateSelectedCount()
            if (isChecked && !selectMode) {
                selectMode = true
                presenter.view?.setEditable(true)
            }
        }
        return ViewHolder(itemView)
    }

    fun toggleAllChecked() {
        // Checks all rows unless every row is already checked. For example, with 3 of 5 checked it
        // checks all 5, and with 5 of 5 it unchecks all; an empty list counts as all checked.
        setAllChecked(selectedCount != items.size)
    }

    fun deleteChecked() {
        // Removes through the iterator so deleting while walking the list is allowed. Every
        // checked row leaves the list before any delete, because each delete's saveOrder saves the
        // rows still listed again.
        val ids = ArrayList<Long>()
        val iter = items.iterator()
        while (iter.hasNext()) {
            val item = iter.next()
            if (item.isChecked) {
                iter.remove()
                ids.add(item.data.id)
            }
        }
        // The ids are collected first and sent to the presenter only after the list walk ends.
        ids.forEach { presenter.deleteCommand(it) }
        presenter.view?.setEditable(false)
        if (items.isEmpty()) {
            presenter.view?.showNoRecord()
        }
        // Resets selectedCount to 0 and rebinds the rows after the removals.
        setAllChecked(false)
        notifyDataSetChanged()
    }

    fun confirmDeleteChecked() {
        // Only asks for confirmation when at least one row is checked; otherwise a toast reports
        // that nothing is selected.
        if (selectedCount > 0) {
            presenter.view?.confirmDeleteSelected()
        } else {
            ToastUtils.showShort(R.string.no_item_selected)
        }
    }
}
