/*
 * Base for save receivers. It holds the target file, the active channel list and the finish
 * listener that subclasses use while writing.
 */
package com.brinodex.plugin.vdsSave

import java.io.File

abstract class DataReceiver {
    abstract val activeIndexes: MutableList<Int>

    /**
     * The setter is private, so subclasses can read the file but change it only through
     * setSaveFile.
     */
    protected var file: File? = null
        private set
    protected var finishCallback: SaveFinishListener? = null

    open fun setSaveFile(file: File) {
        this.file = file
    }

    open fun setIndex2(channel: Int) {
        activeIndexes.clear()
        activeIndexes.add(channel)
    }

    open fun setOnSaveFinishListener(callback: SaveFinishListener?) {
        this.finishCallback = callback
    }
}
