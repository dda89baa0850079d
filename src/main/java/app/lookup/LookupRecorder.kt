/*
 * Receives symbol lookups as file path, position, scope name, scope kind and symbol name;
 * NoOpRecorder is the implementation that keeps nothing.
 */
package app.lookup

import kotlin.reflect.jvm.internal.impl.incremental.components.Position as TextRange
import kotlin.reflect.jvm.internal.impl.incremental.components.ScopeKind

/**
 * Records symbol lookups.
 */
interface LookupRecorder {
    fun record(
        filePath: String,
        position: TextRange,
        scopeFqName: String,
        scopeKind: ScopeKind,
        name: String
    )

    /**
     * Whether lookups are recorded.
     */
    fun isEnabled(): Boolean

    /**
     * Recorder that ignores every lookup.
     */
    object NoOpRecorder : LookupRecorder {
        override fun record(
            filePath: String,
            position: TextRange,
            scopeFqName: String,
            scopeKind: ScopeKind,
            name: String
        ) {

        }
        /**
         * Reports false, matching a record that stores nothing.
         */
        override fun isEnabled(): Boolean = false
    }
}
