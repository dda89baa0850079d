/*
 * Ties USB device handling to a lifecycle owner: ON_CREATE builds the permission scanner and a
 * USBReceiver whose callbacks forward to the UsbStateListener, post to UsbViewModel or call
 * checkAndConnect, and ON_DESTROY unregisters that receiver. ON_CREATE must be delivered before
 * any other handler runs, since usbScanner and myUSBReceiver are lateinit. connectEnabled mirrors
 * ChannelSettingsViewModel.enabled, and while it is true, attach, resume and stop leave the
 * connection alone. checkAndConnect goes from a pending-permission check to a device search to a
 * permission request, whose callback opens a UsbTransaction and hands the storage adapter to
 * ScopeManager.connectAndRemember.
 */
package com.brinodex.vds.launch

import android.content.Context
import android.hardware.usb.UsbDevice
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.either.Left
import app.either.Right
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.usb.PermissionRequestStatus
import com.brinodex.vds.launch.usb.USBReceiver
import com.brinodex.vds.launch.usb.UsbDeviceHolder
import com.brinodex.vds.launch.usb.UsbEventHandler
import com.brinodex.vds.launch.usb.UsbLog
import com.brinodex.vds.launch.usb.UsbPermissionScanner
import com.brinodex.vds.launch.usb.UsbStateListener
import com.brinodex.vds.launch.usb.UsbStateListener2
import com.brinodex.vds.launch.usb.UsbTransaction
import com.brinodex.vds.launch.usb.UsbViewModel
import com.brinodex.vds.launch.userset.vm.ChannelSettingsViewModel
import s2.Storage

 class  MainLifecycleObserver(private val context:Context,
                                              private val viewModelStoreOwner :ViewModelStoreOwner,
                                              private val usbAwaitInterface: UsbStateListener ,
                                              private val toastHandler:(msg:Any)->Unit):LifecycleObserver {
    /**
     * True suppresses automatic connecting on attach and resume and the disconnect on stop.
     */
    private var connectEnabled=false;
    private lateinit var myUSBReceiver: USBReceiver
    private lateinit var usbScanner: UsbPermissionScanner
    /**
     * Lazy in form, but forced during construction because the two view model fields below read it
     * in their initializers.
     */
    private val viewModelProvider: ViewModelProvider by lazy {
        ViewModelProvider(viewModelStoreOwner)
    }
    private val usbViewModel : UsbViewModel = viewModelProvider.get(UsbViewModel::class.java)
    private val recordViewModel: ChannelSettingsViewModel =
        viewModelProvider.get(ChannelSettingsViewModel::class.java)

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    protected fun onCreate() {
        logEvent(UsbConnectLife.RegUsbEvent)

        usbScanner = UsbPermissionScanner(context, object : UsbStateListener2 {
            override fun onDeviceMissing() {
                usbAwaitInterface.onConnected()
            }
        })


        // Attach only starts a device search while connectEnabled is false; detach stops the scope
        // flow and closes the scope instrument.
        myUSBReceiver = USBReceiver(object : UsbEventHandler {
            override fun onDeviceAttached(deviceId: Int) {
                usbAwaitInterface.onDeviceAttached(deviceId)
            }

            override fun onConnected() {

                Log.e("测试","进来onAttached")
                logEvent(UsbConnectLife.DeviceAttached)
                if(!connectEnabled) {
                    checkAndConnect()
                }


            }

            override fun onStateChanged() {
                usbAwaitInterface.onStateChanged()
            }

            override fun onDeviceDetached() {
                logEvent(UsbConnectLife.DeviceDetached)
                createScanner().stop()
                ScopeManager.scopeInstrument.close()
            }

            override fun onPermissionResult(usbDevice: UsbDevice) {
                Log.e("MainLifecycleObserver","onPermissionResult:" + usbDevice)
                Log.e("测试","onPermissionResult " + usbDevice.productId )
                // The scanner learns of the grant before the view model is told the device is
                // connected; postValue lets this run off the main thread.
                usbScanner.onDeviceGranted(usbDevice)
                usbViewModel.connectedState.postValue(true)

            }

        } ,viewModelStoreOwner)
        myUSBReceiver.register(context)
        // observeForever is not tied to the owner's lifecycle, so connectEnabled keeps tracking
        // the setting while the owner is stopped.
        recordViewModel.enabled.observeForever {
            //if connect enabled we do not need to auto reconnect
            connectEnabled = it
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected fun onDestroy() {
        Log.e("测试","进来onDestroy")
        // Pairs with the register call in onCreate.
        myUSBReceiver.unregister(context)

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    protected fun onPause() {
        Log.e("测试","进来onPause()")
        logEvent(UsbConnectLife.Pause)
        // Disables the scope flow whatever the work mode or connectEnabled.
        createScanner().setEnabled(false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected fun onResume() {
        logEvent(UsbConnectLife.Resume)
        Log.e("测试","进来onResume")
      // Only in Real mode and while connecting is not enabled does resume re-enable the flow and
      // look for a device.
      if(RuntimeConfig.workMode == RuntimeConfig.WorkMode.Real) {
          if (!connectEnabled) {
              createScanner().setEnabled(true)
              checkAndConnect()
          }
      }

    }

    /** Back from playback, acquisition starts again as the work mode needs. */
    fun resumeAcquisition() {
        // Demo mode switches ScopeManager to demo data; any other mode repeats the onResume
        // checks.
        if (RuntimeConfig.workMode == RuntimeConfig.WorkMode.Demo) ScopeManager.switchToDemo(viewModelStoreOwner) else onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected fun onStart() {
        logEvent(UsbConnectLife.CheckConnect)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        logEvent(UsbConnectLife.Stop)
        // Under the same Real and not-enabled condition as onResume, preferences are saved before
        // the instrument disconnects and the flow stops.
        if(RuntimeConfig.workMode == RuntimeConfig.WorkMode.Real) {
            if (!connectEnabled) {
                ScopeManager.prefManager.save()
                ScopeManager.vdsInstrument.disconnect()
                createScanner().stop()
            }
        }

    }


    /**
     * Demo mode bails out first, then a pending permission request does, so a second request is
     * not issued while one is open; only then are devices searched and permission requested for a
     * recognised one.
     */
    fun checkAndConnect() {
        if (RuntimeConfig.workMode == RuntimeConfig.WorkMode.Demo) {
            //if demo mode,don't going on...
            return
        }
        val value = usbScanner.isPermissionPending()
        logEvent(UsbConnectLife.Info, "onPermissionGrantRequesting $value")
        Log.e("checkNConnect","onPermissionGrantRequesting $value" )
        if (value) {
            return
        }

        logEvent(UsbConnectLife.Info, "finding devices...")
        val either = usbScanner.findInstrument(usbAwaitInterface)
        // Left means no usable device: a null holder when none was found, a holder when its ids
        // were not recognised; either way permissionState becomes false.
        if (either is Left) {
            val udh = either.value
            val m =
                if (udh == null) "no devices"
                else "Device unrecognized: ${udh.describeIds}, maybe device in usbtmc mode."

            logEvent(UsbConnectLife.Info, m)
            Log.e("测试","查找到左边")
            usbViewModel.permissionState.postValue(false)
        } else if (either is Right) {
            // A Right carrying a null holder returns without posting any state.
            val udh = either.value ?: return
            logEvent(UsbConnectLife.Info, udh.describeIds)
            Log.e("checkNConnect","Right " + udh.describeIds )
            requestUsbPermission(udh)
            Log.e("测试","查找到右边")
            usbViewModel.permissionState.postValue(true)
        }
    }

    private fun createScanner() = ScopeManager.getScopeFlow()

    // Intentionally does nothing.
    private fun logEvent(e: UsbConnectLife, v: Any? = null) {
    }

    /**
     * The callback opens a UsbTransaction on the holder and UsbManager; on success the Storage
     * adapter goes to connectAndRemember, whose Left or Right outcome is only logged.
     */
    private fun requestUsbPermission(udh: UsbDeviceHolder) {
        logEvent(UsbConnectLife.Connect, udh.deviceName)

        val permissionStatus = usbScanner.requestPermission(udh) { holder, usbManager ->
            val connected = {ioAdapter: Storage ->
                    var either = ScopeManager.connectAndRemember(ioAdapter)

                    either.ifLeft {
                        logEvent(UsbConnectLife.Info, it)
                    }
                    either.ifRight {
                        logEvent(
                            UsbConnectLife.Info, "Device recognized: $it bus: ${it.isFirmwareValid}"

                        )
                    }

                Unit
            }


            // Connection errors are reduced to their enum name for the log.
            val mistake: (UsbTransaction.UsbConnectErr) -> Unit = { e ->
                logEvent(UsbConnectLife.ConnectError, e.name)
            }


            UsbTransaction(holder, usbManager).connect(connected, mistake)



            Unit
        }

        // Only a Granted status returned right away posts the connected state from here.
        if (permissionStatus == PermissionRequestStatus.Granted) {
            usbViewModel.connectedState.postValue(true)

        }
        // Logged for every status, not only Granted.
        UsbLog.Connect.logi("permissionStatus: $permissionStatus")
    }
}
