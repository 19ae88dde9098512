package cn.wandersnail.bleutility.ui.standard.main

import com.google.gson.annotations.SerializedName

/**
 * Holds display and send options for a device page. A shallow clone is enough here because every
 * field is a primitive or a string.
 */
class DevPageSettings : Cloneable {
    var logEnabled: Boolean = false
    var recvFormat: String = "hex"
    var autoScroll: Boolean = true
    var wrapLines: Boolean = true
    var appendNewline: Boolean = true
    var sendFormat: String = "hex"
    var refreshInterval: Long = 10L
    var showRssi: Boolean = true
    /** Realtime log: display encoding, show writes, plain log, settings panel expanded */
    var encoding: String = "hex"
    var showWrite: Boolean = true
    var hideSourceAndTarget: Boolean = false
    var settingsExpanded: Boolean = true
    /** Write panel: encoding, loop delay (ms), settings panel collapsed */
    var writeEncoding: String = "hex"
    var writeDelay: Long = 0L
    @SerializedName("writeSettingsCollapsed")
    var isWriteSettingsCollapsed: Boolean = false

    public override fun clone(): DevPageSettings {
        return super.clone() as DevPageSettings
    }
}
