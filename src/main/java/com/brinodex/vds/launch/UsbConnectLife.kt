/*
 * Stages of USB handling, each carrying a log text in msg; MainLifecycleObserver passes them to
 * its logEvent.
 */
package com.brinodex.vds.launch

enum class UsbConnectLife(val msg: String) {
    RegUsbEvent("Register Usb Broadcast "),
    CheckConnect("Check and connect "),
    Resume("Resume fetch-data "),
    Pause("Pause fetch-data. "),

    Stop("App Exit, Disconnect "),

    UsbPermissionDenid("UsbPermission Deny"),
    UsbPermissionGranted("UsbPermission Granted"),

    DeviceAttached("Device Attached "),
    DeviceDetached("Device Detached "),
    Connect("Connect Device "),
    ConnectError("ConnectError "),
    Info("Info ")
}
