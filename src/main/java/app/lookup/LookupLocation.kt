package app.lookup

import kotlin.reflect.jvm.internal.impl.incremental.components.Position as TextRange
/**
 * Identifies where a lookup was performed.
 */
interface LookupLocation {
    /**
     * Span within the file at filePath where the lookup happened.
     */
    val position: TextRange
    val filePath: String
}
