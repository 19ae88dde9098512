/*
 * Shows the saved write history as a list whose rows can be swiped away or tapped, plus a menu
 * action that clears all records. A swipe goes through WriteHistoryAdapter's swipe listener to
 * HistoryViewModel.deleteHistory. A tap posts the row's encoding and value on the EventBus and
 * closes the screen. Clearing calls HistoryViewModel.clear, but only after the user confirms in a
 * dialog.
 */
package cn.wandersnail.bleutility.ui.standard.his

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import cn.wandersnail.bleutility.databinding.HistoryActivityBinding
import cn.wandersnail.bleutility.entity.ActionEvent
import cn.wandersnail.bleutility.ui.standard.BaseBindingActivity
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import cn.wandersnail.widget.recyclerview.SimpleItemTouchCallback
import navovo.blehelper.R
import org.greenrobot.eventbus.EventBus

/**
 * 写历史界面
 */
class HistoryActivity : BaseBindingActivity<HistoryViewModel, HistoryActivityBinding>() {

    override fun getLayoutId(): Int = R.layout.history_activity
    override fun getViewModelClass(): Class<HistoryViewModel> = HistoryViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        val adapter = WriteHistoryAdapter()
        binding.viewModel = viewModel
        binding.historyList.adapter = adapter
        binding.historyList.layoutManager = LinearLayoutManager(this)
        binding.historyList.setHasFixedSize(true)
        val callback = SimpleItemTouchCallback(adapter)
        // Long-press drag is turned off, so the touch callback only allows swiping rows away, not
        // reordering them.
        callback.setLongPressDragEnabled(false)
        ItemTouchHelper(callback).attachToRecyclerView(binding.historyList)

        adapter.swipeListener = {
            viewModel.deleteHistory(it)
        }

        // On tap, the row's encoding and value are packed under fixed keys and posted with a fixed
        // action string that subscribers use to recognise the event; the activity then finishes.
        adapter.clickListener = {
            val bundle = Bundle()
            bundle.putString("encoding", it.encoding)
            bundle.putString("value", it.value)
            EventBus.getDefault().post(ActionEvent("cn.wandersnail.bleutility.ACTION_FILL_DATA_TO_WRITE_BOX", bundle))
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.single_item_menu, menu)
        // Reuses a generic one-item menu and retitles its single item as the clear action.
        menu?.findItem(R.id.menuAction)?.setTitle(R.string.clear)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuAction) {
            // The cancel button has no listener, so only OK reaches viewModel.clear(). Returning
            // true marks the item as handled.
            DefaultAlertDialog(this)
                .setMessage(R.string.clear_record_warn)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok) {
                    viewModel.clear()
                }.show()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
