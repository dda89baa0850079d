/*
 * Serializable upload reply holding a status code, a message and nested data with the uploaded
 * file's URL.
 */
package com.brinodex.vds.launch.userset.model

import java.io.Serializable

class UploadingEntity : Serializable {
    var code: Int = 0
    var data: UploadData? = null
    var msg: String? = null

    class UploadData : Serializable{
        var file_url: String? = null
    }
}
