/*
 * Lets the user edit the device name, UUIDs and values for peripheral mode, then validates them
 * and starts PeripheralModeActivity with them as intent extras. The confirm handler checks, in
 * order, network, Bluetooth state and then the three UUIDs, and the first failing check ends that
 * tap.
 */
package cn.wandersnail.bleutility.ui.standard.peripheral

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.bleutility.databinding.PeripheralInitActivityBinding
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.ui.standard.BaseBindingActivity
import cn.wandersnail.commons.util.ToastUtils
import navovo.blehelper.R

class InitializeActivity : BaseBindingActivity<InitializeViewModel, PeripheralInitActivityBinding>() {
    /**
     * Extra keys for the started activity, each carrying one viewModel LiveData value.
     */
    companion object {
        const val DEVICE_NAME = "device_name"
        const val AD_SERVICE_UUID = "ad_service_uuid"
        const val SERVICE_UUID = "service_uuid"
        const val CHARACTERISTIC_UUID = "characteristic_uuid"
        const val CHARACTERISTIC_VALUE = "characteristic_value"
        const val NOTIFY_VALUE = "notify_value"
    }

    override fun getViewModelClass(): Class<InitializeViewModel> {
        return InitializeViewModel::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.peripheral_init_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        // Binding the viewModel lets the layout show and edit the same LiveData values the click
        // handler reads.
        binding.viewModel = viewModel
        binding.confirmButton.setOnClickListener {
            // Stops here whenever ensureNetworkOrWarn returns false.
            if (!AppHelper.ensureNetworkOrWarn(this)) {
                return@setOnClickListener
            }
            if (!EasyBLE.getInstance().isBluetoothOn) {
                // With Bluetooth off, this tap only asks the system to enable it (request code
                // 100). No validation runs, and this tap does not go on to start peripheral mode.
                startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 100)
            } else {
                // The !! relies on the viewModel having filled every LiveData in its init. Each
                // UUID must parse with UUID.fromString: "abc" fails and shows the toast, and the
                // remaining checks are skipped.
                if (!viewModel.isValidUuid(viewModel.adServiceUuid.value!!)) {
                    ToastUtils.showShort(R.string.invalid_uuid)
                    return@setOnClickListener
                }
                if (!viewModel.isValidUuid(viewModel.serviceUuid.value!!)) {
                    ToastUtils.showShort(R.string.invalid_uuid)
                    return@setOnClickListener
                }
                if (!viewModel.isValidUuid(viewModel.characteristicUuid.value!!)) {
                    ToastUtils.showShort(R.string.invalid_uuid)
                    return@setOnClickListener
                }
                // The device name and the two values are passed unchecked; only the three UUIDs
                // were validated above.
                AppHelper.startActivityIfNotRunning(this, Intent(this, PeripheralModeActivity::class.java).apply {
                    putExtra(DEVICE_NAME, viewModel.deviceName.value)
                    putExtra(AD_SERVICE_UUID, viewModel.adServiceUuid.value)
                    putExtra(SERVICE_UUID, viewModel.serviceUuid.value)
                    putExtra(CHARACTERISTIC_UUID, viewModel.characteristicUuid.value)
                    putExtra(CHARACTERISTIC_VALUE, viewModel.characteristicValue.value)
                    putExtra(NOTIFY_VALUE, viewModel.notifyValue.value)
                })
            }
        }
    }
}
