/*
 * Drives a DevPage for ADDRESS_A against the devices in BleDevices under Robolectric. Each test
 * opens the page and connects, then waits until services are discovered and the service list is
 * filled. Requests are sent through the page's connection, and the page's serviceCell, writeCell
 * and logCell are read back to check selections, packet splitting, counters and logs. The tests
 * also check the last write characteristic, last notifications and write history stored through
 * DataSourceProvider. Because that database outlives a test, the notification rows for the address
 * are deleted before each test, and the page is removed after it.
 */
package cn.wandersnail.bleutility

import android.app.Activity
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.bleutility.data.local.DataSourceProvider
import cn.wandersnail.bleutility.data.local.Result
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.ui.standard.dev.DevPage
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import standin.BleDevices
import standin.BleDevices.ADDRESS_A
import standin.BleDevices.NOTIFY
import standin.BleDevices.SERVICE
import standin.BleDevices.WRITE

class DevPageTest : BleDevicesTest() {
    @Before
    fun initBle() {
        AppHelper.initBle(Robolectric.buildActivity(Activity::class.java).setup().get())
        // the database outlives a test: no notification is left to restore
        runBlocking { DataSourceProvider.lastNotifyCharacteristicDataSource.deleteByAddress(ADDRESS_A) }
    }

    @After
    fun removePage() {
        app.removeDevPage(ADDRESS_A)
    }

    /**
     * Gets the page through app.getDevPage, so the removal after each test is what gives the next
     * call a fresh page. Before handing the page back, it waits for both the SERVICE_DISCOVERED
     * state and a non-empty service list, so callers can look rows up with first without failing.
     */
    private fun connectedPage(): DevPage {
        val page = app.getDevPage(ADDRESS_A)
        page.device = BleDevice(EasyBLE.getInstance().bluetoothAdapter!!.getRemoteDevice(ADDRESS_A))
        page.connect()
        waitUntil { page.device!!.connectionState == ConnectionState.SERVICE_DISCOVERED && page.serviceCell.items.isNotEmpty() }
        return page
    }

    /**
     * Sends the enable or disable request straight through the connection rather than through a
     * cell. The tag joins the service and characteristic UUIDs with a dash.
     */
    private fun setNotification(page: DevPage, enable: Boolean) {
        page.connection!!.execute(RequestBuilderFactory().getSetNotificationBuilder(SERVICE, NOTIFY, enable)
            .setTag("$SERVICE-$NOTIFY").build())
    }

    @Test
    fun readChoiceOfWriteAndNotificationsAreRememberedAndRestoredOnReconnection() {
        var page = connectedPage()
        val read = page.serviceCell.items.first { it.characteristic?.uuid == BleDevices.READ }
        // The read is tagged with the row's own toString. The wait that follows expects that same
        // row's value to become the device's read value.
        page.connection!!.execute(RequestBuilderFactory().getReadCharacteristicBuilder(SERVICE, BleDevices.READ)
            .setTag(read.toString()).build())
        waitUntil { read.value?.contentEquals(BleDevices.readValue(ADDRESS_A)) == true }
        page.serviceCell.selectWriteCharacteristic(SERVICE, WRITE)
        setNotification(page, true)
        waitUntil { page.serviceCell.items.first { it.characteristic?.uuid == NOTIFY }.notification }
        // Waits until both choices are stored, because the second page restores from the data
        // sources. Removing the page before they are written would leave the new page nothing to
        // restore.
        waitUntil {
            runBlocking { (DataSourceProvider.lastWriteCharacteristicDataSource.load(ADDRESS_A) as Result.Success).data?.characteristic == WRITE &&
                    (DataSourceProvider.lastNotifyCharacteristicDataSource.loadByAddress(ADDRESS_A) as Result.Success).data.any { it.characteristic == NOTIFY } }
        }
        // the device comes back on a new page: the choice of write and the notification return
        app.removeDevPage(ADDRESS_A)
        // The page is removed and the connection released, so the second connectedPage builds a
        // new page and connects anew.
        EasyBLE.getInstance().releaseConnection(page.device)
        page = connectedPage()
        // The test selects nothing on the new page, so the write choice and the enabled
        // notification must both come from the stored rows.
        waitUntil { page.writeCell.characteristicUuid == WRITE && page.serviceCell.items.first { it.characteristic?.uuid == NOTIFY }.notification }
        assertTrue(BleDevices.notify(ADDRESS_A, NOTIFY, byteArrayOf(7)))
        setNotification(page, false)
        // Turning the notification off is expected to delete the stored row, which leaves the list
        // for the address empty.
        waitUntil { runBlocking { (DataSourceProvider.lastNotifyCharacteristicDataSource.loadByAddress(ADDRESS_A) as Result.Success).data.isEmpty() } }
    }

    @Test
    fun writesInEachEncodingWithLineBreakInPacketsOfMtuMinus3AreCountedAndKept() {
        val page = connectedPage()
        page.serviceCell.selectWriteCharacteristic(SERVICE, WRITE)
        setNotification(page, true)
        waitUntil { page.serviceCell.items.first { it.characteristic?.uuid == NOTIFY }.notification }
        // With line_break set to 1, every write is expected to end with the bytes 0D 0A. For hex
        // input, the odd-length "abc" is sent as 0A BC and then 0D 0A.
        MMKV.defaultMMKV().encode("line_break", 1)
        page.writeCell.encoding = "hex"
        page.writeCell.write("abc")
        waitUntil { BleDevices.received(ADDRESS_A).size == 1 }
        assertArrayEquals(byteArrayOf(0x0A, 0xBC.toByte(), 0x0D, 0x0A), BleDevices.received(ADDRESS_A)[0])
        page.writeCell.encoding = "utf-8"
        // Each é takes two bytes in UTF-8, so the text is 20 × 2 + 5 = 45 bytes, or 47 with the
        // line break. At the default MTU of 23, a packet carries 23 - 3 = 20 bytes, which gives
        // packets of 20, 20 and 7.
        val text = "é".repeat(20) + "12345"
        waitUntil { page.writeCell.canWrite() }
        page.writeCell.write(text)
        // One packet from the hex write plus three from the text makes four.
        waitUntil { BleDevices.received(ADDRESS_A).size == 4 }
        assertEquals(listOf(20, 20, 7), BleDevices.received(ADDRESS_A).drop(1).map { it.size })
        // Writes are counted once per write call, so there are two. The four notifications match
        // the four packets received.
        waitUntil { page.logCell.writeCount == 2 && page.logCell.notifyCount == 4 }
        // 4 bytes from the hex write plus 47 from the text.
        assertEquals(4 + 47, page.logCell.writeBytes)
        assertTrue(page.logCell.logs.any { it.contentText.contains(text) })
        // a bigger MTU carries the same text in fewer packets
        page.requestMtu(100)
        // At MTU 100 a packet holds 97 bytes, so the 47 bytes go in one packet and the received
        // count rises by one, to 5.
        waitUntil { page.connection!!.mtu == 100 && page.writeCell.canWrite() }
        page.writeCell.write(text)
        waitUntil { BleDevices.received(ADDRESS_A).size == 5 }
        // a refused write is counted as failed
        BleDevices.refuseWrites(ADDRESS_A, true)
        waitUntil { page.writeCell.canWrite() }
        page.writeCell.encoding = "hex"
        // Hex "0102" is 2 bytes plus the 2-byte line break, which gives 4 failed bytes.
        page.writeCell.write("0102")
        waitUntil { page.logCell.failCount == 1 }
        assertEquals(4, page.logCell.failBytes)
        val history = DataSourceProvider.writeHistory2DataSource.observeHistories(200)
        var values: List<String> = emptyList()
        history.observeForever { list -> values = list.map { it.value } }
        // History keeps hex input as spaced byte pairs and text as typed. The refused write is
        // expected there as well.
        waitUntil { values.containsAll(listOf("0A BC", text, "01 02")) }
    }

    @Test
    fun aRefusedNotificationStaysOffAndIsLogged() {
        val page = connectedPage()
        BleDevices.refuseNotifications(ADDRESS_A, true)
        setNotification(page, true)
        waitUntil { page.logCell.logs.any { it.contentText == app.getString(navovo.blehelper.R.string.notification_oper_failed) } }
        assertFalse(page.serviceCell.items.first { it.characteristic?.uuid == NOTIFY }.notification)
    }

    @Test
    fun theWriteLoopRepeatsWithItsDelayUntilStopped() {
        val page = connectedPage()
        page.serviceCell.selectWriteCharacteristic(SERVICE, WRITE)
        page.writeCell.encoding = "hex"
        // With repeat on and a 100 ms delay, one write call keeps sending "55" until stopped.
        // Three packets show that the loop ran.
        page.writeCell.repeat = true
        page.writeCell.delayMs = 100
        page.writeCell.write("55")
        waitUntil { BleDevices.received(ADDRESS_A).size >= 3 }
        // Repeat is cleared and the write cancelled, and then the received count must stay the
        // same for the next 500 ms.
        page.writeCell.repeat = false
        page.writeCell.cancelWrite()
        waitUntil { page.writeCell.canWrite() }
        val count = BleDevices.received(ADDRESS_A).size
        runFor(500)
        assertEquals(count, BleDevices.received(ADDRESS_A).size)
        // a loop cut off by a lost connection lets writing go on once the device is back
        page.writeCell.repeat = true
        page.writeCell.write("55")
        waitUntil { BleDevices.received(ADDRESS_A).size > count }
        // This loop is cut by a disconnect instead. After reconnecting, canWrite must turn true
        // again, so a broken loop does not leave the cell unable to write.
        EasyBLE.getInstance().disconnectConnection(page.device!!)
        waitUntil { page.device!!.isDisconnected }
        page.connect()
        waitUntil { page.device!!.connectionState == ConnectionState.SERVICE_DISCOVERED }
        waitUntil { page.writeCell.canWrite() }
    }
}
