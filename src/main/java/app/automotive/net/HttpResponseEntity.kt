/*
 * Decoded help reply; every field has a default, so HttpResponseEntity() is the empty placeholder.
 */
package app.automotive.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.brinodex.vds.launch.automotive.model.HttpResponseEntity")
data class HttpResponseEntity(val code: Int = 0, val data: List<String> = emptyList(), val message: String = "")
