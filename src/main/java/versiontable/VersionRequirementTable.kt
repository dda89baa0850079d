package versiontable

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf

/**
 * Version requirements read from a metadata table; an index outside the table yields null.
 */
class VersionRequirementTable private constructor(private val requirements: List<ProtoBuf.VersionRequirement>) {
    /**
     * Returns null for negative or too-large indices instead of throwing.
     */
    fun getRequirement(index: Int): ProtoBuf.VersionRequirement? {
        return requirements.getOrNull(index)
    }

    /**
     * An empty table maps to the one shared `empty` instance, so every lookup on it returns null.
     */
    companion object {
        val empty = VersionRequirementTable(emptyList())

        operator fun invoke(table: ProtoBuf.VersionRequirementTable) =
            if (table.requirementCount == 0) empty else VersionRequirementTable(table.requirementList)
    }
}
