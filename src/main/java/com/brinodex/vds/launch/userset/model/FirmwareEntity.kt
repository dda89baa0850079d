/*
 * Response wrapper that pairs a status code and message with a list of file entries.
 */
package com.brinodex.vds.launch.userset.model

data class FirmwareEntity (
    var code : Int = 0,
    var data : List<FileEntity> = emptyList(),
    var msg : String = "",
)
