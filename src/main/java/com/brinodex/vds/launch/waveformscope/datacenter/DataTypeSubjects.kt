package com.brinodex.vds.launch.waveformscope.datacenter

import io.reactivex.subjects.a_2

/**
 * Each stream has its own rate in AbstractDataCenter, so which stream a value is pushed to sets
 * how fast it is forwarded.
 */
class DataTypeSubjects {
    val channelChanges = a_2.e<DataType>()
    val horizontalChanges = a_2.e<DataType>()
    val triggerChanges = a_2.e<DataType>()
    val waveformChanges = a_2.e<DataType>()
    val cursorChanges = a_2.e<DataType>()
    val torviTiaChanges = a_2.e<DataType>()
    val mathChanges = a_2.e<DataType>()
    val backgroundChanges = a_2.e<DataType>()
}
