/*
 * Holds the peripheral settings as LiveData. Each field is loaded from MMKV with a fixed default
 * on creation, and all are written back in onDestroy, so edits carry over to the next visit.
 * isValidUuid is the only check offered, and the activity applies it to the three UUID fields.
 */
package cn.wandersnail.bleutility.ui.standard.peripheral

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import cn.wandersnail.bleutility.ui.standard.BaseViewModel
import com.tencent.mmkv.MMKV
import java.util.UUID

class InitializeViewModel : BaseViewModel() {
    /**
     * Storage keys. Renaming one orphans its saved value and brings back the default.
     */
    companion object {
        private const val DEV_NAME_KEY = "peripheral_dev_name"
        private const val AD_SERVICE_UUID_KEY = "peripheral_ad_service_uuid"
        private const val SERVICE_UUID_KEY = "peripheral_service_uuid"
        private const val CHARACTERISTIC_UUID_KEY = "peripheral_characteristic_uuid"
        private const val CHARACTERISTIC_VALUE_KEY = "peripheral_characteristic_value"
        private const val NOTIFY_VALUE_KEY = "peripheral_notify_value"
    }

    private val kv = MMKV.defaultMMKV()
    /**
     * Each field is set once in init and shared with the layout through binding. onDestroy's !!
     * requires every value to be non-null at that point.
     */
    val deviceName: MutableLiveData<String>
    val adServiceUuid: MutableLiveData<String>
    val serviceUuid: MutableLiveData<String>
    val characteristicUuid: MutableLiveData<String>
    val characteristicValue: MutableLiveData<String>
    val notifyValue: MutableLiveData<String>

    init {
        deviceName = MutableLiveData<String>().apply {
            // decodeString returns the given default when the key is absent, so a first run shows
            // "My Device".
            value = kv.decodeString(DEV_NAME_KEY, "My Device")
        }
        adServiceUuid = MutableLiveData<String>().apply {
            value = kv.decodeString(AD_SERVICE_UUID_KEY, "0000ff11-0000-1000-8000-00805f9b34fb")
        }
        serviceUuid = MutableLiveData<String>().apply {
            value = kv.decodeString(SERVICE_UUID_KEY, "0000ff00-0000-1000-8000-00805f9b34fb")
        }
        characteristicUuid = MutableLiveData<String>().apply {
            value = kv.decodeString(CHARACTERISTIC_UUID_KEY, "0000ff01-0000-1000-8000-00805f9b34fb")
        }
        characteristicValue = MutableLiveData<String>().apply {
            value = kv.decodeString(CHARACTERISTIC_VALUE_KEY, "010203040506")
        }
        notifyValue = MutableLiveData<String>().apply {
            value = kv.decodeString(NOTIFY_VALUE_KEY, "060504030201")
        }
    }

    /**
     * Accepts any string that UUID.fromString parses. Any exception, such as
     * IllegalArgumentException for "xyz", maps to false.
     */
    fun isValidUuid(string: String): Boolean {
        return try {
            UUID.fromString(string)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Writes every field back under its key, so the next construction starts from these values
     * instead of the defaults.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        kv.apply {
            encode(DEV_NAME_KEY, deviceName.value!!)
            encode(AD_SERVICE_UUID_KEY, adServiceUuid.value!!)
            encode(SERVICE_UUID_KEY, serviceUuid.value!!)
            encode(CHARACTERISTIC_UUID_KEY, characteristicUuid.value!!)
            encode(CHARACTERISTIC_VALUE_KEY, characteristicValue.value!!)
            encode(NOTIFY_VALUE_KEY, notifyValue.value!!)
        }
    }
}
