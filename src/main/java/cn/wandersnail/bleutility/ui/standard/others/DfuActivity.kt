/*
 * Updates the firmware of the device passed as the "device" extra with the Nordic DFU. The user
 * picks a .zip package; Start hands device and package to DfuPresenter, which runs DfuService and
 * reports back through the DfuView callbacks: the DFU log lines go to the log text, the progress
 * to a ProgressDialog, and the end (done, aborted or an error shown in the name line) closes it.
 * Leaving while an update runs asks first and aborts the update.
 */
package cn.wandersnail.bleutility.ui.standard.others

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import androidx.documentfile.provider.DocumentFile
import cn.wandersnail.bleutility.contract.DfuContract
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.mvp.BaseMvpActivity
import cn.wandersnail.bleutility.presenter.DfuPresenter
import cn.wandersnail.bleutility.ui.common.dialog.LoadingDialog
import cn.wandersnail.bleutility.ui.common.dialog.ProgressDialog
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import kotlinx.android.synthetic.main.activity_dfu.*
import navovo.blehelper.R

class DfuActivity : BaseMvpActivity<DfuContract.DfuView, DfuContract.Presenter>(), DfuContract.DfuView {
    private var device: BleDevice? = null
    /**
     * The picked firmware package; Start stays disabled until there is one.
     */
    private var zipUri: Uri? = null
    private lateinit var progressDialog: ProgressDialog
    private lateinit var loadingDialog: LoadingDialog

    override fun createPresenter(): DfuContract.Presenter {
        return DfuPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        device = intent.getParcelableExtra("device")
        // Without a device there is nothing to update.
        if (device == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_dfu)
        setSupportActionBar(toolbar)
        setTitle(R.string.dfu_title)
        presenter.init(this)
        progressDialog = ProgressDialog(this).setMax(100).setCancelable(false)
        loadingDialog = LoadingDialog(this)
        showDeviceName(if (TextUtils.isEmpty(device!!.name)) device!!.address else device!!.name)
        btnSelectFile.setOnClickListener {
            if (!openFileChooser(Intent.ACTION_OPEN_DOCUMENT) && !openFileChooser(Intent.ACTION_GET_CONTENT)) {
                ToastUtils.showShort(R.string.miss_sys_components)
            }
        }
        btnStart.setOnClickListener {
            val uri = zipUri
            if (uri == null) {
                ToastUtils.showShort(R.string.dfu_no_file)
            } else if (!presenter.isUpdating()) {
                tvLog.text = ""
                progressDialog.setProgress(0).show()
                presenter.startUpdate(device!!, uri)
                updateButtons()
            }
        }
        updateButtons()
    }

    private fun openFileChooser(action: String): Boolean {
        return try {
            val intent = Intent(action)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "application/zip"
            startActivityForResult(intent, REQUEST_CODE)
            true
        } catch (ignore: Exception) {
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data?.data != null) {
            zipUri = data.data
            tvPath.text = DocumentFile.fromSingleUri(this, data.data!!)?.name ?: data.data.toString()
            updateButtons()
        }
    }

    /**
     * Picking and starting are possible only while no update runs; starting also needs a package.
     */
    private fun updateButtons() {
        val updating = presenter.isUpdating()
        btnSelectFile.isEnabled = !updating
        btnStart.isEnabled = !updating && zipUri != null
    }

    /**
     * Also carries the presenter's error text; an update that has ended closes the progress.
     */
    override fun showDeviceName(name: String) {
        tvName.text = name
        if (!presenter.isUpdating()) {
            hideProgress()
        }
    }

    override fun showMessage(message: String) {
        tvLog.append(message + "\n")
        svLog.post { svLog.fullScroll(ViewGroup.FOCUS_DOWN) }
    }

    override fun updateProgress(progress: Int) {
        progressDialog.setProgress(progress)
    }

    override fun hideProgress() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
        updateButtons()
    }

    override fun onSuccess() {
        hideProgress()
        ToastUtils.showShort(R.string.dfu_success)
    }

    override fun showLoading() {
        loadingDialog.show()
    }

    override fun hideLoading() {
        loadingDialog.dismiss()
    }

    override fun onBackPressed() {
        if (device != null && presenter.isUpdating()) {
            DefaultAlertDialog(this)
                .setMessage(R.string.dfu_cancel_warn)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok) {
                    presenter.cancel()
                    finish()
                }
                .show()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        private const val REQUEST_CODE = 100
    }
}
