/*
 * Receives selection and vertical drag offsets for decode index 0 or 1.
 */
package com.brinodex.vds.launch.waveformscope.gesture

interface DecodeLineListener {
    fun onDecodeLineSelected(index: Int)

    /**
     * @param index 0,1
     */
    fun onDecodeLineMoved(index: Int, offset: Int)
}
