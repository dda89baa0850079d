/*
 * Static helpers that query or switch on the device's default Bluetooth adapter.
 */
package app.ui

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter

class BluetoothUtils {

    companion object BluetoothCompanion {
        fun isEnabled(): Boolean {
            val adapter = BluetoothAdapter.getDefaultAdapter()
            // A device without Bluetooth has no default adapter and reports false.
            return adapter != null && adapter.isEnabled
        }

        @SuppressLint("MissingPermission")
        fun enable2() {
            BluetoothAdapter.getDefaultAdapter().enable()
        }
    }


}
