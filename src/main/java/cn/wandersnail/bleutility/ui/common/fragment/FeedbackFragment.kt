/*
 * Fragment that collects a mail address, feedback text and pictures and hands them to a
 * FeedbackPresenter, which calls back through the FeedbackView methods here. The toolbar's single
 * menu item, titled submit, sends the current text; the presenter then drives the loading dialog
 * and reports the result or a validation message. Pictures show in a horizontal list whose adapter
 * shares the presenter, and activity results go to the presenter too. The loading dialog exists
 * only after onViewCreated, so showLoading and hideLoading depend on the view having been created.
 */
package cn.wandersnail.bleutility.ui.common.fragment

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.wandersnail.bleutility.contract.FeedbackContract
import cn.wandersnail.bleutility.model.FeedbackModel
import cn.wandersnail.bleutility.mvp.BaseMvpFragment
import cn.wandersnail.bleutility.presenter.FeedbackPresenter
import cn.wandersnail.bleutility.ui.common.adapter.FeedbackPictureRecyclerAdapter
import cn.wandersnail.bleutility.ui.common.dialog.LoadingDialog
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.UiUtils
import kotlinx.android.synthetic.main.fragment_feedback.*
import navovo.blehelper.R

class FeedbackFragment: BaseMvpFragment<FeedbackContract.FeedbackView, FeedbackContract.Presenter>(), FeedbackContract.FeedbackView {
    private var submittingDialog: LoadingDialog? = null

    override fun getLayoutId(): Int = R.layout.fragment_feedback

    override fun getToolbar(): Toolbar? = toolbar

    override fun isToolbarEnabled(): Boolean = true

    override fun createPresenter(): FeedbackContract.Presenter = FeedbackPresenter(this, FeedbackModel())

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(requireContext(), requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.single_item_menu, menu)
        menu.findItem(R.id.menuAction)?.setTitle(R.string.submit)
    }

    override fun onDestroy() {
        // Releases the presenter before the base class tears the fragment down.
        presenter.release()
        super.onDestroy()
    }

    override fun getScreenResolution(): IntArray {
        return UiUtils.getRealScreenResolution(requireActivity())
    }

    override fun hideLoading() {
        submittingDialog!!.dismiss()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuAction) {
            // The texts are read at tap time and passed on unchanged; this fragment does no checks
            // of its own.
            val mail = etMail.text.toString()
            val content = etContent.text.toString()
            presenter.submitFeedback(mail, content)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.run {
            // Horizontal layout, so the pictures sit in one scrolling row.
            layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
            itemAnimator = DefaultItemAnimator()
            adapter = FeedbackPictureRecyclerAdapter(this@FeedbackFragment, presenter)
        }
        // It cannot be dismissed by the user, so it stays until hideLoading closes it.
        submittingDialog = LoadingDialog(requireActivity()).apply {
            setCancelable(false)
            showMessageRes(R.string.submitting)
        }
    }

    override fun showSubmitResult(success: Boolean) {
        if (success) {
            ToastUtils.showShort(R.string.submitted_successfully)
            // On success the host activity is closed, which also leaves this screen.
            activity?.finish()
        } else {
            ToastUtils.showShort(R.string.submitted_failed)
        }
    }

    override fun showLoading() {
        submittingDialog!!.show()
    }

    /**
     * The pictures changed.
     */
    override fun refreshPictures() {
        // Posted to the main thread so the presenter may call this from any thread; if the
        // fragment is detached, activity is null and nothing is redrawn.
        activity?.runOnUiThread {
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * A sixth picture was refused.
     */
    override fun showTooManyPictures() {
        ToastUtils.showShort(R.string.at_most_five)
    }

    /**
     * The text is too short to submit.
     */
    override fun showContentTooShort() {
        ToastUtils.showShort(R.string.at_least_10_char)
    }
}
