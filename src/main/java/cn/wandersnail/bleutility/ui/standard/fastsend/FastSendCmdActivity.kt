/*
 * Lists saved quick-send commands for one BLE device and write characteristic, and lets the user
 * add, edit, delete, reorder and pick commands to send. A presenter built from FastSendCmdModel
 * pushes results back through the view callbacks: showCommands refills the shared items list that
 * the recycler adapter reads, and the other callbacks show toasts, dialogs or the empty-list
 * image. Picking one command posts its encoding and value on EventBus for a write box; picking
 * several opens MultiFastSendActivity with their ids plus the same device extras. The toolbar menu
 * depends on editMode, sortMode and whether items is empty, so each change to these calls
 * invalidateOptionsMenu.
 */
package cn.wandersnail.bleutility.ui.standard.fastsend

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.ParcelUuid
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import cn.wandersnail.ble.Device
import cn.wandersnail.bleutility.contract.FastSendCmdContract
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd2
import cn.wandersnail.bleutility.entity.ActionEvent
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.model.AdHelper
import cn.wandersnail.bleutility.model.FastSendCmdModel
import cn.wandersnail.bleutility.mvp.BaseMvpActivity
import cn.wandersnail.bleutility.presenter.FastSendCmdPresenter
import cn.wandersnail.bleutility.ui.common.adapter.FastSendCmdRecyclerAdapter
import cn.wandersnail.bleutility.ui.common.dialog.EditFastSendCmdDialog
import cn.wandersnail.bleutility.ui.standard.main.MainActivity
import cn.wandersnail.commons.base.AppHolder
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.router.BannerAd
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import cn.wandersnail.widget.recyclerview.SimpleItemTouchCallback
import kotlinx.android.synthetic.main.activity_fast_send_cmd.*
import navovo.blehelper.R
import org.greenrobot.eventbus.EventBus

class FastSendCmdActivity : BaseMvpActivity<FastSendCmdContract.FastSendCmdView, FastSendCmdContract.Presenter>(), FastSendCmdContract.FastSendCmdView {
    private var editDialog: EditFastSendCmdDialog? = null
    private var animator: ValueAnimator? = null
    private var editMode = false
    private var sortMode = false
    private var bannerAd: BannerAd? = null

    /**
     * Builds the banner only when AppHolder holds a MainActivity whose navigation is disabled;
     * otherwise bannerAd stays null and the lifecycle calls below do nothing.
     */
    private fun loadBannerAd() {
        val activity = AppHolder.getInstance().getActivity(MainActivity::class.java.name)
        if (activity is MainActivity && !activity.isNavigationEnabled()) {
            val layout = findViewById<FrameLayout>(R.id.bannerAdContainer)
            bannerAd = AdHelper.getBannerAd(this, layout, "fast_send_banner")
        }
    }

    /**
     * This list is shared with the adapter and handed to the presenter by getData, so it is
     * cleared and refilled in place and never replaced.
     */
    private val items = ArrayList<CheckableItem<FastSendCmd2>>()
    private val adapter = FastSendCmdRecyclerAdapter(presenter, items)
    private val touchCallback = SimpleItemTouchCallback(adapter)

    /**
     * Keeps the dialog so that hideEditor can dismiss it; passing null opens it for a new command.
     */
    private fun showEditDialog(cmd: FastSendCmd2?) {
        editDialog = EditFastSendCmdDialog(this, presenter, cmd).apply { show() }
    }

    override fun showDuplicateWarning() {
        ToastUtils.showShort(R.string.exist_same_data)
    }

    override fun hideEditor() {
        editDialog?.dismiss()
    }

    override fun showEditor(fastSendCmd: FastSendCmd2) {
        showEditDialog(fastSendCmd)
    }

    override fun showWriteResult(success: Boolean) {
        ToastUtils.showShort(if (success) R.string.send_success else R.string.send_failed)
    }

    override fun showNoRecord() {
        ivNoRecord.visibility = View.VISIBLE
    }

    /**
     * Asks for confirmation first; only the OK button deletes the checked rows and then leaves
     * select mode.
     */
    override fun confirmDeleteSelected() {
        DefaultAlertDialog(this)
            .setMessage(R.string.ensure_delete_selected_items)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) {
                adapter.deleteChecked()
                adapter.selectMode = false
            }
            .show()
    }

    override fun setSelectAllOffered(offered: Boolean) {
        // Offering "check all" shows the icon in subTextColor; offering "uncheck all" shows it in
        // orange, the same colour onCreate sets at start.
        ivSelectAll.setColorFilter(ContextCompat.getColor(this, if (offered) R.color.subTextColor else R.color.colorPrimaryOrange))
    }

    override fun createPresenter(): FastSendCmdContract.Presenter {
        return FastSendCmdPresenter(this, FastSendCmdModel())
    }

    /**
     * Returning early when the mode is unchanged stops the slide animation from restarting on
     * repeated calls.
     */
    override fun setEditable(editable: Boolean) {
        if (editMode == editable) {
            return
        }
        editMode = editable
        // Removing the old listeners means an animation still running from an earlier toggle no
        // longer writes the margin while the new one does.
        animator?.removeAllUpdateListeners()
        // Slides the edit bar by its bottom margin: entering edit mode runs from -60dp up to 0,
        // which reveals it, and leaving runs from 0 down to -60dp, which hides it below the list.
        animator = ValueAnimator.ofInt(if (editable) -UiUtils.dp2px(60f) else 0, if (editable) 0 else -UiUtils.dp2px(60f))
        animator?.addUpdateListener {
            // The safe cast leaves params null if the bar's parent is not a LinearLayout, and then
            // no margin is set.
            val params = findViewById<ConstraintLayout>(R.id.layoutEdit)?.layoutParams as? LinearLayout.LayoutParams
            params?.bottomMargin = it.animatedValue as Int
            findViewById<ConstraintLayout>(R.id.layoutEdit)?.layoutParams = params
        }
        animator?.duration = 200
        animator?.interpolator = OvershootInterpolator(1f)
        animator?.start()
        invalidateOptionsMenu()
    }

    /**
     * Every command is wrapped unchecked, and the adapter leaves select mode. The menu is rebuilt
     * because the Sort item is only shown when the list is not empty.
     */
    override fun showCommands(data: List<FastSendCmd2>) {
        items.clear()
        data.forEach {
            items.add(CheckableItem(it))
        }
        adapter.selectMode = false
        ivNoRecord.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        invalidateOptionsMenu()
    }

    override fun getData(): MutableList<CheckableItem<FastSendCmd2>> {
        return items
    }

    override fun fillWriteBox(fastSendCmd: FastSendCmd2) {
        val bundle = Bundle()
        bundle.putString("encoding", fastSendCmd.encoding)
        bundle.putString("value", fastSendCmd.cmd)
        // A receiver of this action gets the command's encoding and text in the bundle under the
        // keys "encoding" and "value".
        EventBus.getDefault().post(ActionEvent("cn.wandersnail.bleutility.ACTION_FILL_DATA_TO_WRITE_BOX", bundle))
        DefaultAlertDialog(this)
            .setMessage(R.string.data_fill_over_warn_msg)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.view) {
                finish()
            }
            .show()
    }

    override fun showFormatError() {
        ToastUtils.showShort(R.string.error_format)
    }

    /**
     * While rows are selectable, Back only leaves select mode, and a second press closes the
     * screen.
     */
    override fun onBackPressed() {
        if (adapter.selectMode) {
            adapter.selectMode = false
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fast_send_cmd)
        setSupportActionBar(toolbar)
        setTitle(R.string.fast_send)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        // Long-press drag and swipe are both off, and the helper is passed to the adapter so that
        // drags start only where the adapter calls it.
        touchCallback.setLongPressDragEnabled(false)
        touchCallback.setItemViewSwipeEnabled(false)
        val touchHelper = ItemTouchHelper(touchCallback)
        touchHelper.attachToRecyclerView(recyclerView)
        adapter.itemTouchHelper = touchHelper
        val device = intent.getParcelableExtra<Device>("device")
        val writeService = intent.getParcelableExtra<ParcelUuid>("writeService")
        val writeCharacteristic = intent.getParcelableExtra<ParcelUuid>("writeCharacteristic")
        // All three extras are needed to send anything, and the screen closes at once if any is
        // missing.
        if (device != null && writeService != null && writeCharacteristic != null) {
            presenter.setWriteTarget(device, writeService.uuid, writeCharacteristic.uuid)
            presenter.observeData(this)
            ivSelectAll.setColorFilter(ContextCompat.getColor(this, R.color.subTextColor))
            ivDelete.setOnClickListener {
                adapter.confirmDeleteChecked()
            }
            ivSelectAll.setOnClickListener {
                adapter.toggleAllChecked()
            }
            ivSend.setOnClickListener {
                // Builds an array of the ids of checked rows in list order; for example, if rows 0
                // and 2 of three are checked, the array holds those two rows' ids.
                val ids = LongArray(items.filter {
                    it.isChecked
                }.map {
                    it.data.id
                }.size) {
                    items.filter {
                        it.isChecked
                    }.map {
                        it.data.id
                    }[it]
                }
                if (ids.isEmpty()) {
                    ToastUtils.showShort(R.string.no_item_selected)
                } else {
                    AppHelper.startActivityIfNotRunning(this, Intent(this, MultiFastSendActivity::class.java).apply {
                        putExtra(MultiFastSendActivity.EXTRA_IDS, ids)
                        putExtra("device", device)
                        putExtra("writeService", writeService)
                        putExtra("writeCharacteristic", writeCharacteristic)
                    })
                }
            }
            loadBannerAd()
        } else {
            finish()
        }
    }

    override fun showLoading() {}
    override fun hideLoading() {}
    /**
     * Add is shown only outside edit and sort mode, Sort also needs at least one command, and
     * Finish is shown in either mode.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.fast_send, menu)
        menu?.findItem(R.id.menuAdd)?.isVisible = !editMode && !sortMode
        menu?.findItem(R.id.menuSort)?.isVisible = !editMode && !sortMode && items.isNotEmpty()
        menu?.findItem(R.id.menuFinish)?.isVisible = editMode || sortMode
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        bannerAd?.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuAdd -> {
                showEditDialog(null)
            }
            // Finish turns off both select and sort mode in the adapter, but editMode keeps its
            // value.
            R.id.menuFinish -> {
                adapter.selectMode = false
                adapter.sortMode = false
                sortMode = false
                invalidateOptionsMenu()
            }
            R.id.menuSort -> {
                sortMode = true
                adapter.sortMode = true
                invalidateOptionsMenu()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        bannerAd?.pause()
        super.onPause()
    }

    override fun onResume() {
        bannerAd?.resume()
        super.onResume()
    }
}
