/*
 * Callbacks a receiver fires: onSaveFinished with a result and file, and onSaveReset.
 */
package com.brinodex.plugin.vdsSave

import java.io.File

interface SaveFinishListener {
    fun onSaveFinished(rst: Boolean, file: File?)
    fun onSaveReset()
}
