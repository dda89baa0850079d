/*
 * Activity base that routes permission setup, permission request results and started-activity
 * results to PermissionHelper. In each override the framework's own handling runs first, then
 * PermissionHelper receives the same arguments along with this activity.
 */
package com.brinodex.vds.launch

import android.content.Intent
import android.os.Bundle

open class PermissionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setup happens once the activity itself is created.
        PermissionHelper.setup(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHelper.onRequestPermissionsResult(
            this,
            requestCode,
            permissions,
            grantResults
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        PermissionHelper.onActivityResult(this, requestCode, resultCode, data)
    }
}
