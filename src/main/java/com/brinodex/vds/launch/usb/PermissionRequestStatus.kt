/*
 * Three states of a USB permission request: pending, granted or denied.
 */
package com.brinodex.vds.launch.usb

enum class PermissionRequestStatus {
    Requesting,
    Granted,
    Denied
}
