/*
 * Bundles read-only state, a writer for changes, and one change listener.
 */
package com.brinodex.vds.launch.waveformscope.datacenter

interface DataCenter {
    val state: DataCenterState
    val writer: ControlWriter
    fun setListener(listener: ((DataType) -> Unit)?)
}
