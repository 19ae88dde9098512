/*
 * The log lines of one day, given as the "DATE" argument, with a search field that narrows them
 * to lines containing the typed text. The shown lines can be shared or exported as a text file.
 * It is the view of DailyLogsPresenter.
 */
package cn.wandersnail.bleutility.ui.common.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import cn.wandersnail.bleutility.contract.DailyLogsContract
import cn.wandersnail.bleutility.data.local.entity.Logs
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.model.DailyLogsModel
import cn.wandersnail.bleutility.mvp.BaseMvpFragment
import cn.wandersnail.bleutility.presenter.DailyLogsPresenter
import cn.wandersnail.bleutility.ui.common.activity.DailyLogsActivity
import cn.wandersnail.bleutility.ui.common.adapter.LogEntryAdapter
import cn.wandersnail.bleutility.ui.common.dialog.LoadingDialog
import cn.wandersnail.commons.util.ToastUtils
import kotlinx.android.synthetic.main.fragment_daily_logs.*
import navovo.blehelper.R

class DailyLogsFragment : BaseMvpFragment<DailyLogsContract.DailyLogsView, DailyLogsContract.Presenter>(), DailyLogsContract.DailyLogsView {
    private var adapter: LogEntryAdapter? = null
    private var loadingDialog: LoadingDialog? = null

    private val date: String
        get() = arguments?.getString(DailyLogsActivity.EXTRA_DATE) ?: ""

    override fun createPresenter(): DailyLogsContract.Presenter = DailyLogsPresenter(this, DailyLogsModel())

    override fun getLayoutId(): Int = R.layout.fragment_daily_logs

    override fun getToolbar(): Toolbar? = toolbar

    override fun isToolbarEnabled(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingDialog = LoadingDialog(requireActivity())
        adapter = LogEntryAdapter(requireContext())
        lv.adapter = adapter
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A search without matches reports no lines at all, so the list is emptied first.
                showLogs(emptyList())
                presenter.filterLogs(date, s?.toString())
            }
        })
        showLogs(emptyList())
        presenter.filterLogs(date, null)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.daily_logs, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Writes the shown lines to a file and shares it.
            R.id.menuShare -> presenter.shareLogs(requireContext())
            R.id.menuExport -> startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_EXPORT)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_EXPORT && resultCode == Activity.RESULT_OK) {
            AppHelper.writableFolder(requireContext(), data?.data)?.let { presenter.exportTo(requireContext(), it) }
        }
    }

    override fun showLogs(logs: List<Logs>) {
        adapter?.refresh(logs)
        tvEmpty?.visibility = if (logs.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * The result of an export, with the name of the file written.
     */
    override fun showExportResult(success: Boolean, fileName: String) {
        ToastUtils.showShort(if (success) "${getString(R.string.export_success)}: $fileName" else getString(R.string.export_fail))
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
