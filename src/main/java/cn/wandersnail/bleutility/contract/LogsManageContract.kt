package cn.wandersnail.bleutility.contract

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import cn.wandersnail.bleutility.mvp.IPresenter
import cn.wandersnail.bleutility.mvp.MvpView
import cn.wandersnail.commons.base.entity.CheckableItem

/**
 * Contract for the log file manager, where files can be selected, deleted, shared or exported.
 */
interface LogsManageContract {

    interface LogsManageView : MvpView {
        /**
         * Each date is wrapped in a checkable item so selection state travels with the date.
         */
        fun showDates(dates: List<CheckableItem<String>>)
        fun showDailyLogs(date: String)
        fun setEmptyVisible(visible: Boolean)
        fun setSelectAllOffered(offered: Boolean)
        fun setEditable(editable: Boolean)
        fun confirmDelete()
    }

    interface Presenter : IPresenter<LogsManageView> {
        fun shareSelected(context: Context)
        fun confirmDeleteSelected()
        fun toggleSelectAll()
        /**
         * Index refers to a position in the list last passed to showDates.
         */
        fun onItemClick(index: Int)
        fun setEditMode(editMode: Boolean)
        fun loadDates()
        fun deleteSelected()
        /**
         * The target is a storage access framework document, not a plain file path.
         */
        fun exportTo(context: Context, dir: DocumentFile)
        fun getItemCount(): Int
        fun isEditMode(): Boolean
        fun hasSelection(): Boolean
    }

    interface LogsManageModel : cn.wandersnail.bleutility.mvp.IModel {
        /**
         * Yields the dates that have logs, which deleteLogsOf later takes as its argument.
         */
        fun loadDates(callback: cn.wandersnail.bleutility.callback.ValueCallback<List<String>>)
        fun deleteLogsOf(date: String)
    }
}
