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
         * Each file is wrapped in a checkable item so selection state travels with the name.
         */
        fun showFiles(files: List<CheckableItem<String>>)
        fun showFileName(path: String)
        fun setSelectMode(selectMode: Boolean)
        fun setAllSelected(selected: Boolean)
        fun setEditable(editable: Boolean)
        fun dismissDialog()
    }

    interface Presenter : IPresenter<LogsManageView> {
        fun loadFiles(context: Context)
        fun refreshFiles()
        fun cancelEdit()
        /**
         * Index refers to a position in the list last passed to showFiles.
         */
        fun toggleItem(index: Int)
        fun selectAll(all: Boolean)
        fun deleteSelected()
        fun shareSelected()
        /**
         * The target is a storage access framework document, not a plain file path.
         */
        fun exportTo(context: Context, file: DocumentFile)
        fun getSelectedCount(): Int
        fun isEditMode(): Boolean
        fun isAllSelected(): Boolean
    }

    interface LogsManageModel : cn.wandersnail.bleutility.mvp.IModel {
        /**
         * Yields file names, which deleteLogFile later takes as its argument.
         */
        fun loadLogFiles(callback: cn.wandersnail.bleutility.callback.ValueCallback<List<String>>)
        fun deleteLogFile(fileName: String)
    }
}
