/*
 * Holds metadata for one downloadable file as plain string fields, each defaulting to empty.
 */
package com.brinodex.vds.launch.userset.model

data class FileEntity(
    var lanCode : String = "",
    var businessKey : String = "",
    var businessName : String = "",
    var fileTitle : String = "",
    var fileCode : String = "",
    var filePath : String = "",
)
