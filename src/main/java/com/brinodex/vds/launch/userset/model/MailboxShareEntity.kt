/*
 * Serializable reply to the e-mail share request, read as a code and a nullable message.
 */
package com.brinodex.vds.launch.userset.model

import java.io.Serializable

class MailboxShareEntity : Serializable {
    /** 返回状态码 0 成功 */
    var code: Int = 0

    var msg: String? = null
}
