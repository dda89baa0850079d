/*
 * Holds one PublishSubject per change area. Each carries DataType values, so a subject can pass
 * more than one kind, and a late subscriber misses items emitted before it subscribed.
 */
package com.brinodex.vds.launch.waveformscope.datacenter

import io.reactivex.subjects.PublishSubject

class DataTypeSubjects {
    val channelChanges = PublishSubject.create<DataType>()
    val horizontalChanges = PublishSubject.create<DataType>()
    val triggerChanges = PublishSubject.create<DataType>()
    val waveformChanges = PublishSubject.create<DataType>()
    val cursorChanges = PublishSubject.create<DataType>()
    val torviTiaChanges = PublishSubject.create<DataType>()
    val mathChanges = PublishSubject.create<DataType>()
    val backgroundChanges = PublishSubject.create<DataType>()
}
