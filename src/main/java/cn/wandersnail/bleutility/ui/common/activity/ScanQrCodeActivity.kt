/*
 * A QR scanner that runs only after camera permission is granted. onCreate asks
 * PermissionsRequester for the permission, and onRequestPermissionsResult passes the system's
 * answer back to it so its callback can build the view and start scanning. hasPermission guards
 * every camera call in onStart, onStop and onDestroy, because the scanner view exists only after
 * initView has run. A decoded code is returned to the caller under EXTRA_RESULT with RESULT_OK.
 */
package cn.wandersnail.bleutility.ui.common.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.wandersnail.commons.helper.PermissionsRequester
import kotlinx.android.synthetic.main.activity_scan_qrcode.*
import navovo.blehelper.R

class ScanQrCodeActivity : BaseActivity(), QRCodeView.Delegate {
    private var permissionsRequester: PermissionsRequester? = null
    /**
     * Set true only when the permission is already held or the request callback reports no refused
     * permissions.
     */
    private var hasPermission = false

    private fun initView() {
        setContentView(R.layout.activity_scan_qrcode)
        setSupportActionBar(toolbar)
        setTitle(R.string.scan_connect)
        zxingView.setDelegate(this)
    }

    private fun startScan() {
        zxingView.startCamera()
        zxingView.startSpotAndShowRect()
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permissionsRequester = PermissionsRequester(this)
        permissionsRequester!!.setCallback { refusedPermissions ->
            hasPermission = refusedPermissions.isEmpty()
            if (hasPermission) {
                initView()
                // The grant arrives after onStart has already run, so scanning must start here.
                startScan()
            }
        }
        val list = arrayListOf(Manifest.permission.CAMERA)
        if (!permissionsRequester!!.hasPermissions(list)) {
            permissionsRequester!!.checkAndRequest(list)
        } else {
            hasPermission = true
            // Scanning is not started here because onStart runs next and starts it.
            initView()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The scanner is released only when the layout was inflated.
        if (hasPermission) {
            zxingView.onDestroy()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result is what fires the requester's callback.
        permissionsRequester?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onScanQRCodeOpenCameraError() {}

    override fun onScanQRCodeSuccess(result: String?) {
        val intent = Intent()
        // A null result becomes an empty string, so the caller always gets a non-null extra.
        intent.putExtra(EXTRA_RESULT, result ?: "")
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onStart() {
        super.onStart()
        if (hasPermission) {
            startScan()
        }
    }

    override fun onStop() {
        super.onStop()
        if (hasPermission) {
            zxingView.stopCamera()
        }
    }

    companion object {
        const val EXTRA_RESULT = "result"
    }
}
