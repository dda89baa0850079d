/*
 * Serializable index entry naming a reference waveform, its source, time and file path.
 */
package app.reference3

import com.dravezo.reference.ReferenceSource
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name sets the type name written into serialized output.
 */
@Serializable
@SerialName("com.dravezo.reference.ReferenceIndexInfo")
data class ReferenceIndexInfo(
        val name: String,
        val source: ReferenceSource,
        val time: String,
        val filePath: String,
)
