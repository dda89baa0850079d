/*
 * Checks USB permission for a device and picks an instrument from the attached devices.
 * requestPermission runs the callback at once if permission is already held. Otherwise it stores
 * the callback, asks the system and returns Requesting. While a callback is stored, later requests
 * return Requesting without asking again. onDeviceGranted, called with the device from the
 * permission result, runs the stored callback only if permission is now held, then clears it.
 * findInstrument scans the device list by vendor and product id and reports through both
 * listeners.
 */
package com.brinodex.vds.launch.usb

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.util.Log
import app.either.Either
import app.either.Left
import app.either.Right

class UsbPermissionScanner(
    private val context: Context,
    private val usbState: UsbStateListener2
) {
    private val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
    /**
     * Non-null only while a system permission request is outstanding; isPermissionPending reads
     * it, so it serves as a one-request lock.
     */
    private var pendingGrantCallback: ((UsbDeviceHolder, UsbManager) -> Unit)? = null
    /**
     * 申请权限
     */
    fun requestPermission(deviceHolder: UsbDeviceHolder, onPermissionGranted: (UsbDeviceHolder, UsbManager) -> Unit): PermissionRequestStatus {
        // Returning early keeps a second request from overwriting the first request's stored
        // callback.
        if (isPermissionPending()) {
            return PermissionRequestStatus.Requesting
        }
        val device = deviceHolder.getDevice()
        val result = if (usbManager.hasPermission(device)) {
            onPermissionGranted(deviceHolder, usbManager)
            PermissionRequestStatus.Granted
        } else {
            pendingGrantCallback = onPermissionGranted
            Log.e("checkNConnect","checkPermission $onPermissionGranted")

            // Android 12+ wants the mutability stated (the system adds the result extras), 14+ an explicit intent
            val pi = PendingIntent.getBroadcast(context, 0, Intent("com.android.example.USB_PERMISSION").setPackage(context.packageName), PendingIntent.FLAG_MUTABLE)
            usbManager.requestPermission(device, pi)
            Log.e("测试","checkPermission发送权限广播")
            PermissionRequestStatus.Requesting
        }
        UsbLog.Connect.logi("permission $result")
        return result
    }

    /**
     * 寻找设备
     */
    fun findInstrument(usbAwaitInterface: UsbStateListener):Either<UsbDeviceHolder?,UsbDeviceHolder?>{
        val deviceList = usbManager.deviceList
        Log.e("USBUtil","DeviceList "+deviceList.toList())
        Log.e("测试","DeviceList "+deviceList.toList())
        deviceList.values.forEach {
            Log.e("USBUtil","getDeviceList: $it${usbManager.hasPermission(it)}")
        }
        // Checks run in this order. 0x1236 only notifies the listener and the scan goes on. 0x1235
        // reports missing and returns Left(null). 0x1234 returns Right. A list holding both 0x1235
        // and 0x1234 therefore yields Left(null).
        deviceList.values.firstOrNull { it.vendorId==0x5345 && it.productId==0x1236 }?.run {
            usbAwaitInterface.onStateChanged()
        }

        deviceList.values.firstOrNull { it.vendorId==0x5345 && it.productId==0x1235 }?.run {
            usbState.onDeviceMissing()
            return Left(null)
        }

        deviceList.values.firstOrNull { it.vendorId==0x5345 && it.productId==0x1234 }?.run {
            Log.e("测试"," 这个设备不为空 DeviceList  ${productId}  ")
            return Right(UsbDeviceHolder(this))//设备已连接被放在Right里面
        }

        // Any other non-empty list yields Left with the first entry in the map's iteration order.
        return if(deviceList.values.isNotEmpty()){
            Left(UsbDeviceHolder(deviceList.values.first())) //默认选择第一个设备
        }else Left(null)
    }

    fun isPermissionPending(): Boolean = pendingGrantCallback != null

    fun onDeviceGranted(device: UsbDevice) {
        Log.d("UsbScanner", "onGranted:$device")
        if (usbManager.hasPermission(device)) pendingGrantCallback?.invoke(UsbDeviceHolder(device),usbManager)
        // Cleared even when permission was refused, so a refusal also releases the lock in
        // requestPermission.
        pendingGrantCallback = null
    }

}
