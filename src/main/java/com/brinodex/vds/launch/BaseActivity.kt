/*
 * Common parent activity whose onCreate only defers to AppCompatActivity.
 */
package com.brinodex.vds.launch

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
