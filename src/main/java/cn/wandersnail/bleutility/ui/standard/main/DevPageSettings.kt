package cn.wandersnail.bleutility.ui.standard.main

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

    override fun clone(): DevPageSettings {
        return super.clone() as DevPageSettings
    }
}
