/*
 * The log manager: the days that have logs. Tapping a day opens its log lines. In edit mode days
 * are ticked, and the ticked ones are shared or exported as a zip, or deleted. It is the view of
 * LogsManagePresenter.
 */
package cn.wandersnail.bleutility.ui.common.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import cn.wandersnail.bleutility.contract.LogsManageContract
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.model.LogsManageModel
import cn.wandersnail.bleutility.mvp.BaseMvpFragment
import cn.wandersnail.bleutility.presenter.LogsManagePresenter
import cn.wandersnail.bleutility.ui.common.activity.DailyLogsActivity
import cn.wandersnail.bleutility.ui.common.adapter.LogSelectAdapter
import cn.wandersnail.bleutility.ui.common.dialog.LoadingDialog
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import kotlinx.android.synthetic.main.fragment_logs_manage.*
import navovo.blehelper.R

class LogsManageFragment : BaseMvpFragment<LogsManageContract.LogsManageView, LogsManageContract.Presenter>(), LogsManageContract.LogsManageView {
    private var adapter: LogSelectAdapter? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * True while the select-all item offers to tick every day, false while it offers to untick.
     */
    private var selectAllOffered = true

    override fun createPresenter(): LogsManageContract.Presenter = LogsManagePresenter(this, LogsManageModel())

    override fun getLayoutId(): Int = R.layout.fragment_logs_manage

    override fun getToolbar(): Toolbar? = toolbar

    override fun isToolbarEnabled(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingDialog = LoadingDialog(requireActivity())
        adapter = LogSelectAdapter(requireContext(), presenter)
        lv.adapter = adapter
        // Ticks the day in edit mode, else opens it.
        lv.setOnItemClickListener { _, _, position, _ -> presenter.onItemClick(position) }
        // Loads the days that have logs.
        presenter.loadDates()
    }

    /**
     * Back leaves edit mode first. Returns true when it did, so the activity stays.
     */
    fun handleBackPressed(): Boolean {
        if (presenter.isEditMode()) {
            presenter.setEditMode(false)
            return true
        }
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.logs_manage, menu)
        val editMode = presenter.isEditMode()
        menu.findItem(R.id.menuEdit)?.isVisible = !editMode
        menu.findItem(R.id.menuSelectAll)?.isVisible = editMode
        menu.findItem(R.id.menuSelectAll)?.setTitle(if (selectAllOffered) R.string.select_all else R.string.deselect_all)
        menu.findItem(R.id.menuShare)?.isVisible = editMode
        menu.findItem(R.id.menuExport)?.isVisible = editMode
        menu.findItem(R.id.menuDelete)?.isVisible = editMode
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Enters edit mode.
            R.id.menuEdit -> presenter.setEditMode(true)
            // Ticks every day, or unticks them all when all are ticked.
            R.id.menuSelectAll -> presenter.toggleSelectAll()
            // Shares the ticked days as a zip.
            R.id.menuShare -> presenter.shareSelected(requireContext())
            // Nothing is exported without a ticked day.
            R.id.menuExport -> if (presenter.hasSelection()) {
                startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_EXPORT)
            } else {
                ToastUtils.showShort(R.string.no_item_selected)
            }
            // Asks before deleting the ticked days.
            R.id.menuDelete -> presenter.confirmDeleteSelected()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_EXPORT && resultCode == Activity.RESULT_OK) {
            AppHelper.writableFolder(requireContext(), data?.data)?.let { presenter.exportTo(requireContext(), it) }
        }
    }

    override fun showDates(dates: List<CheckableItem<String>>) {
        adapter?.refresh(dates)
    }

    /**
     * A day was tapped outside edit mode: its log lines open.
     */
    override fun showDailyLogs(date: String) {
        startActivity(Intent(requireContext(), DailyLogsActivity::class.java).putExtra(DailyLogsActivity.EXTRA_DATE, date))
    }

    /**
     * True when there is no day with logs.
     */
    override fun setEmptyVisible(visible: Boolean) {
        tvEmpty?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setSelectAllOffered(offered: Boolean) {
        selectAllOffered = offered
        activity?.invalidateOptionsMenu()
    }

    /**
     * Edit mode began or ended: the tick marks and the menu follow.
     */
    override fun setEditable(editable: Boolean) {
        adapter?.notifyDataSetChanged()
        activity?.invalidateOptionsMenu()
    }

    /**
     * Some days are ticked for deletion: asks before deleting them.
     */
    override fun confirmDelete() {
        DefaultAlertDialog(requireActivity())
            .setMessage(R.string.ensure_delete_selected_items)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { presenter.deleteSelected() }
            .show()
    }

    override fun showLoading() {
        loadingDialog?.show()
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }

    companion object {
        private const val REQUEST_EXPORT = 100
    }
}
