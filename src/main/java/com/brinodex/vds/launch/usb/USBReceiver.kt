/*
 * Turns USB permission, state, attach and detach broadcasts into UsbEventHandler calls and updates
 * to the UsbViewModel shared through the given ViewModelStoreOwner. register must run before any
 * broadcast is delivered, and unregister undoes it on the same context. On a granted permission
 * the handler gets onPermissionResult first and then onConnected. Attach and state broadcasts
 * rescan every device the UsbManager currently lists, not just the one named in the intent.
 */
package com.brinodex.vds.launch.usb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.brinodex.vds.launch.model.RuntimeConfig


class USBReceiver(
    private val handler: UsbEventHandler,
    private val viewModelStoreOwner: ViewModelStoreOwner
) : BroadcastReceiver() {

    private val viewModelProvider by lazy { ViewModelProvider(viewModelStoreOwner) }
    /**
     * usbViewModel is initialized eagerly, so the lazy provider above is resolved during
     * construction and the owner must already be usable then.
     */
    private val usbViewModel: UsbViewModel = viewModelProvider.get(UsbViewModel::class.java)

    private var usbDevice: MutableList<UsbDevice> = arrayListOf()
    fun register(context: Context) {
        // Only broadcasts carrying one of these four actions reach onReceive.
        val filter = IntentFilter("com.android.example.USB_PERMISSION")
        filter.addAction("android.hardware.usb.action.USB_STATE")
        filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED")
        filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED")
        // an app-internal broadcast (our own PendingIntent): Android 14 requires an export flag
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
        else context.registerReceiver(this, filter)
    }

    fun unregister(context: Context) {
        // Unregistering a receiver that is not registered on this context throws
        // IllegalArgumentException, so calls must pair with register.
        context.unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.e("USBReceiver", "获取权限 ${intent.action}")
        when (intent.action) {
            "com.android.example.USB_PERMISSION" -> {
                // The device extra may be missing, so both branches below check it for null before
                // calling the handler.
                val usbDevice = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                val result = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                Log.e("ACTION_USB_PERMISSION", "获取权限 $result $usbDevice")

                if (result) {
                    //调用权限后的方法
                    val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
                    // A granted flag alone is not enough: the handler is told of a grant only when
                    // the device is present and still holds permission.
                    if (usbDevice != null && usbManager.hasPermission(usbDevice)) {
                        handler.onPermissionResult(usbDevice)
                        handler.onConnected()
                    }
                } else {
                    Toast.makeText(context, "UsbPermission Deny", Toast.LENGTH_SHORT).show()
                    // a denial ends the request too, so the next attach asks again
                    if (usbDevice != null) handler.onPermissionResult(usbDevice)
                }
                Log.e("测试", "获取权限结果的广播")
                // This runs after every permission broadcast, so connectedState becomes true on a
                // denial as well as on a grant.
                usbViewModel.connectedState.value = true
            }

            // action usb 状态
            "android.hardware.usb.action.USB_STATE" -> {
                val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
                val deviceList = usbManager.deviceList
                Log.e("ACTION_USB_STATE", "获取权限 ${deviceList.toList()}")
                // onDeviceAttached and then onStateChanged fire once for each listed device
                // matching both ids, so two matching devices produce two pairs of calls.
                for (mDevice in usbManager.deviceList.values) {
                    Log.e("测试", "ACTION_USB_STATE ${mDevice.productId}")
                    if (mDevice.vendorId == 21317 && mDevice.productId == 4662) {
                        handler.onDeviceAttached(mDevice.productId)
                        handler.onStateChanged()
                        Log.e("测试", "ACTION_USB_STATE进来0x1236")
                    }
                }
            }

            // DETACHED
            "android.hardware.usb.action.USB_DEVICE_DETACHED" -> {
                Log.e("测试", "usb 有设备拔出了")
                handler.onDeviceDetached()
                // permissionState is cleared on any detach, whichever device was removed.
                usbViewModel.permissionState.value = false
            }
            "android.hardware.usb.action.USB_DEVICE_ATTACHED" -> {
                val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
                // Every listed device with this vendor id is reported, including ones attached
                // earlier, so the handler can get repeated onDeviceAttached calls for the same
                // product.
                usbManager.deviceList.values.forEach {
                    if (it.vendorId == 21317) handler.onDeviceAttached(it.productId)
                }

                // The work mode switch and onConnected happen even when no listed device matched
                // the vendor id.
                RuntimeConfig.workMode = RuntimeConfig.WorkMode.Real
                Log.e("测试", "usb 设备 链接")
                handler.onConnected()
            }
            else -> {}
        }
    }
}
