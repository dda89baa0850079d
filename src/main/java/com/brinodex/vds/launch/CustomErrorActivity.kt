/*
 * Shows the crash stack trace that CustomActivityOnCrash puts in the launching intent, and lets
 * the user copy it, restart or close the app, or wipe the app's data directory and then restart.
 * onCreate reads the trace and the crash config from the intent, and without a config the screen
 * finishes at once. The restart-and-clear path runs clearAppCache, which walks the parent of
 * cacheDir and passes each entry except lib to deleteRecursively, a depth-first delete.
 */
package com.brinodex.vds.launch

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ui.showToast
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import com.brinodex.vds.launch.R
import java.io.File

class CustomErrorActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        window.statusBarColor = resources.getColor(R.color.black)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_error)

        val errorDetailsTextView = findViewById<View>(R.id.error_details) as TextView

        errorDetailsTextView.text = CustomActivityOnCrash.getStackTraceFromIntent(intent)
        // Long-press copies the shown trace; returning false leaves the long click unconsumed.
        errorDetailsTextView.setOnLongClickListener {
            copyToClipboard(errorDetailsTextView.text.toString())
            showToast(getString(R.string.copy_error_data))
            false
        }

        val restartButton = findViewById<View>(R.id.restart_button) as Button

        val config = CustomActivityOnCrash.getConfigFromIntent(intent)
        // Restart and close both need the config, so without one the screen simply closes.
        if (config == null) {
            finish()
            return
        }
        // Restart is offered only when the config enables it and names a restart activity;
        // otherwise the same button closes the app.
        if (config.isShowRestartButton && config.restartActivityClass != null) {

            restartButton.setText(R.string.restart_app)
            restartButton.setOnClickListener {
                CustomActivityOnCrash.restartApplication(
                    this@CustomErrorActivity,
                    config
                )
            }
        } else {

            restartButton.setOnClickListener {
                CustomActivityOnCrash.closeApplication(
                    this@CustomErrorActivity,
                    config
                )
            }


        }
        // This button restarts whichever branch was taken above, using the config already checked
        // for null.
        findViewById<Button>(R.id.restart_and_clear_button).setOnClickListener {
            clearAppCache()
            CustomActivityOnCrash.restartApplication(
                this@CustomErrorActivity,
                config
            )
        }
    }

    private fun copyToClipboard(text: String): Boolean {
        var copied = false
        try {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Label", text)
            clipboard.setPrimaryClip(clip)
            copied = true
        } catch (e: Exception) {
        }
        // Stays false when the clipboard service or setPrimaryClip throws; onCreate ignores the
        // result.
        return copied
    }


    fun clearAppCache() {
        // 应用的数据
        val dir = File(cacheDir.parent)
        if (!dir.exists()) {
            return
        }

        // list all the directory contents
        val children = dir.list()
        // Each top-level entry is deleted on its own and the result is ignored, so one failure
        // does not stop the remaining entries.
        for (s in children) {
            if (s == "lib") {
                // 不能把libs目录下的东西删掉
                continue
            }
            deleteRecursively(File(dir, s))
        }

    }

    /**
     * Children go first because File.delete only removes empty directories; returns false at the
     * first child that fails, leaving the rest of that tree in place.
     */
    fun deleteRecursively(fileOrDirectory: File?): Boolean {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory) {
            fileOrDirectory.list().forEach { child ->
                if (!deleteRecursively(File(fileOrDirectory, child))) {
                    return false
                }
            }
        }
        return fileOrDirectory!!.delete()
    }
}
