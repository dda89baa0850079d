package com.brinodex.vds.launch

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for the runtime permissions the manifest requests that are not granted yet, and tells the
 * user which ones were refused.
 */
object PermissionHelper {
    private const val REQUEST_CODE = 0x5045

    private fun missingPermissions(activity: Activity): List<String> =
        activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions.orEmpty()
            .filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }

    fun setup(activity: Activity) {
        val missing = missingPermissions(activity)
        if (missing.isNotEmpty()) ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
        if (denied.isNotEmpty()) Toast.makeText(activity, denied.joinToString("\n"), Toast.LENGTH_LONG).show()
    }

    /** Back from a screen started with the helper's request code, the permissions are checked again. */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE) setup(activity)
    }
}
