/*
 * Turns one catalog group, chosen by groupIndex, into menu data: translated item names, option
 * labels, and the title, image and channel configs of each alternative. Every alternative lookup
 * first resolves a key through groups[groupIndex].items[itemIndex].alternativeThumbs[altIndex]
 * with getKey, then reads that key from all_alternatives. The catalog and translator are read from
 * the view model once, at construction, so the menu keeps that snapshot.
 */
package app.automotive

import com.brinodex.instr.InstrContextLog
import com.brinodex.vds.launch.automotive.ChannelConfig

class AutomotiveMenu(
    private val autoMotiveVM: AutomotiveViewModel,
    private val groupIndex: Int
) {
    private val translator = autoMotiveVM.translator
    private val catalog = autoMotiveVM.catalog
    /**
     * Computed once, in item order, so names[i] belongs to itemIndex i.
     */
    val names: List<String> = catalog.groups[groupIndex].items.map {
        translator(it.id)
    }

    /**
     * Returns null when the key has no entry in all_alternatives; indices out of range throw
     * instead.
     */
    fun findAlternative(itemIndex: Int, altIndex: Int): List<ChannelConfig>? {
        val key = getKey(itemIndex, altIndex)
        return catalog.all_alternatives[key]?.channelConfigs
    }

    fun getKey(itemIndex: Int, altIndex: Int): String {
        return catalog
            .groups[groupIndex]
            .items[itemIndex]
            .alternativeThumbs[altIndex]
    }

    fun getAlternativeTitle(itemIndex: Int, altIndex: Int): String? {
        val key = getKey(itemIndex, altIndex)
        return catalog
            .all_alternatives[key]
            ?.guideText
            ?.let { translator(it) }
    }

    /**
     * A missing alternative yields an empty string, not null.
     */
    fun getImageName(itemIndex: Int, altIndex: Int): String {
        val key = getKey(itemIndex, altIndex)
        InstrContextLog.Trg.logd("getImageName:$key;$itemIndex;$altIndex")
        return catalog
            .all_alternatives[key]
            ?.imagePath.orEmpty()
    }

    fun getItemName(itemIndex: Int): String {
        return catalog
            .groups[groupIndex]
            .items[itemIndex]
            .id
    }

    /**
     * Returns the group's itemsPerLine value.
     */
    fun getGroupCount(): Int {
        return catalog
            .groups[groupIndex]
            .itemsPerLine
    }

    fun getItemOptions(itemIndex: Int): List<String> {
        val item = catalog
            .groups[groupIndex]
            .items[itemIndex]

        // Items where hasOnlyItemIdThumb() is true offer no options.
        if (item.hasOnlyItemIdThumb()) return emptyList()
        return item
            .alternativeThumbs
            .map { translator(it) }
    }
}
