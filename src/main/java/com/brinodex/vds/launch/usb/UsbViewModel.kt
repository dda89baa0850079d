/*
 * Holds connection and permission flags as LiveData; both start with no value.
 */
package com.brinodex.vds.launch.usb

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class UsbViewModel:ViewModel() {
    val connectedState= MutableLiveData<Boolean>()

    val permissionState=MutableLiveData<Boolean>();

}
