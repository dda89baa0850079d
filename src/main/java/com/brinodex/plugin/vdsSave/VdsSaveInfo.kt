/*
 * Turns save descriptions into bytes and CSV header text. serialize sends each SaveInfo subtype to
 * its own serializer, which encodes it as JSON with the secondary codec and then as UTF-8 bytes,
 * the form SaveInfoParser decodes. buildInfoMap formats one channel's scope settings as labelled
 * strings for the CSV info column.
 */
package com.brinodex.plugin.vdsSave

import com.brinodex.instr.ChannelName
import com.brinodex.util.Codecs

internal fun SaveInfo.serialize(): ByteArray {
    // This when has no else branch, so a new SaveInfo subtype will not compile until it gets a
    // branch here.
    return when (this) {
        is SaveInfo.PreferenceSaveInfo -> serializePreferenceInfo()
        is SaveInfo.WavSaveInfo -> serializeWavInfo()
        is SaveInfo.CsvSaveInfo -> serializeCsvInfo()
    }
}

internal fun SaveInfo.CsvSaveInfo.serializeCsvInfo(): ByteArray {
    return Codecs.secondaryCodec.encode(SaveInfo.CsvSaveInfo.serializer(), this)
        .toByteArray(Charsets.UTF_8)
}

internal fun SaveInfo.WavSaveInfo.serializeWavInfo(): ByteArray {
    return Codecs.secondaryCodec.encode(SaveInfo.WavSaveInfo.serializer(), this)
        .toByteArray(Charsets.UTF_8)
}

internal fun SaveInfo.PreferenceSaveInfo.serializePreferenceInfo(): ByteArray {
    return Codecs.secondaryCodec.encode(SaveInfo.PreferenceSaveInfo.serializer(), this)
        .toByteArray(Charsets.UTF_8)
}

/**
 * Sample Interval is horScale times 10 divided by i: horScale 0.5 and i 1000 give 0.005 followed
 * by horUnit, and an i of 0 gives Infinity or NaN. mapOf keeps this order, so the CSV rows come
 * out in this order.
 */
internal fun buildInfoMap(f: VdsCsvFileScopeChannelInfo, i: Int): Map<String, String> {
    return mapOf(
        "Sample Interval" to "${f.horScale * 10 / i} ${f.horUnit}",
        "Trigger Time" to "${f.triggerTime} ${f.horUnit}",
        "Source" to ChannelName.channelName(f.source),
        "Vertical Units" to "(${f.verUnit})/grid",
        "Vertical Scale" to "${f.verScale}",
        "Vertical Offset" to "${f.verOffset}",
        "Horizontal Units" to "(${f.horUnit})/grid",
        "Horizontal Scale" to "${f.horScale}",
        "Probe Atten" to "${f.probe}",
    )
}
