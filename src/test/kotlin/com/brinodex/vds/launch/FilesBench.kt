package com.brinodex.vds.launch

import android.os.Looper
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.either.Right
import com.brinodex.vds.host.ScopeStandIn
import com.brinodex.vds.instr.PluginDataStore
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.scope.AppFiles
import com.brinodex.vds.launch.scope.DeviceIdentity
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.usb.UsbPermissionScanner
import com.brinodex.vds.launch.usb.UsbStateListener
import com.brinodex.vds.launch.usb.UsbStateListener2
import com.brinodex.vds.launch.usb.UsbTransaction
import java.io.File
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The scope screen as far as it stands without MainActivity: a plain AppCompatActivity as the
 * ViewModelStoreOwner, the instrument from ScopeManager (demo generator or the USB stand-in), and
 * the menu pages built with the arguments MainMenuView/TopViewManager pass.
 */
object FilesBench {
    fun activity(): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AppFiles.AppFilesDir = activity.filesDir
        return activity
    }

    fun demo(activity: AppCompatActivity) = ScopeManager.switchToDemo(activity)

    /** ScopeManager.connectAndRemember through the USB classes, as UsbScopeConnectTest joins them. */
    fun connect(activity: AppCompatActivity): DeviceIdentity {
        val scanner = UsbPermissionScanner(activity, object : UsbStateListener2 {
            override fun onDeviceMissing() = fail("scope taken for a USBTMC device")
        })
        val found = scanner.findInstrument(object : UsbStateListener {
            override fun onDeviceAttached(productId: Int) {}
            override fun onStateChanged() {}
            override fun onConnected() {}
        }) as Right
        var identity: DeviceIdentity? = null
        scanner.requestPermission(found.value!!) { holder, usbManager ->
            UsbTransaction(holder, usbManager).connect({ identity = (ScopeManager.connectAndRemember(it) as Right).value }, { fail(it.name) })
        }
        return identity!!
    }

    fun show(activity: AppCompatActivity, tab: MainMenuTab): MainMenuTab {
        activity.setContentView(tab.view)
        tab.setActive(true)
        idle()
        return tab
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun <T> await(what: String, ms: Long = 10_000, value: () -> T?): T {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The text of the latest toast, whether built by Toast.makeText or by ToastHelper's layout. */
    fun toast(): String? = ShadowToast.getLatestToast()?.let { t: Toast ->
        t.view?.findViewById<TextView>(R.id.toast_view_msg)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    /** Files under the storage root the code hard-codes; [clean] removes what appeared since [snapshot]. */
    class Storage {
        private val before = files()
        private fun files() = PluginDataStore.rootDir.walkTopDown().filter { it.isFile }.toSet()
        fun added(): List<File> = (files() - before).sortedBy { it.name }
        fun clean() = added().forEach { it.delete() }
    }

    fun disconnect(device: ScopeStandIn) {
        ScopeManager.stopFlow()
        device.detach()
    }
}
