package cn.wandersnail.bleutility

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.concurrent.TimeUnit
import cn.wandersnail.ble.EasyBLE
import com.alibaba.android.arouter.launcher.ARouter
import androidx.core.content.FileProvider
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.BleDevices
import standin.Servers

/**
 * Every test runs the app as the manifest starts it (MyApplication) with the servers' stand-in up.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: MyApplication
        get() = MyApplication.getInstance()

    /**
     * Runs the main looper until the condition holds, letting background work go on and the
     * clock of the main looper advance as time passes; 10 s at most.
     */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            Thread.sleep(10)
        }
    }

    /** Lets the given time pass on the main looper's clock, with background work going on. */
    fun runFor(millis: Long) {
        repeat((millis / 10).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
            Thread.sleep(2)
        }
    }

    /** Whether the view or one of its descendants is a TextView showing this text. */
    fun hasText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { hasText(view.getChildAt(it), text) }
        else -> false
    }

    /**
     * FileProvider keeps each authority's roots in a static map, made with the cache dir of the first
     * test's app; every test has another, so the map is dropped before a test shares a file.
     */
    @Before
    fun forgetFileProviderRoots() {
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
    }

    @After
    fun resetRouter() {
        // ARouter keeps its state in statics; the next test's app initialises it anew.
        ARouter.openDebug()
        ARouter.getInstance().destroy()
    }

    @After
    fun forgetEventSubscribers() {
        // Screens that a test leaves open stay subscribed to the default bus, a static, and would
        // take the next test's events; the next test gets a new bus.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServers() {
            Servers.start()
        }
    }
}

/** The first view of the tree under view, itself included, that passes test. */
fun find(view: View, test: (View) -> Boolean): View? = when {
    test(view) -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), test) }
    else -> null
}

/** A test with the stand-in BLE devices up; every connection is released after it. */
abstract class BleDevicesTest : AppTest() {
    @Before
    fun startBleDevices() {
        BleDevices.start()
    }

    @After
    fun stopBleDevices() {
        EasyBLE.getInstance().releaseAllConnections()
        BleDevices.stop()
    }
}
