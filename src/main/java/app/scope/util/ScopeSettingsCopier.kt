/*
 * Copies one ScopeDevice's full configuration onto another, in place. copySettings runs four
 * stages in order: decode setup, horizontal control, the channels, then trigger, each handled by a
 * helper that reads from the source and writes through the destination's setters or properties.
 * Nested trigger levels are updated with setMode and setThreshold rather than replaced, so the
 * destination keeps its own objects. Stages log through InstrContextLog and InstrScopeLog and mark
 * progress with InitLog timers.
 */
package app.scope.util

import com.brinodex.instr.InitLog
import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.InstrScopeLog
import com.brinodex.instr.scope.ChannelCollection
import com.brinodex.instr.scope.ChannelControl
import com.brinodex.instr.scope.HorizontalControl
import com.brinodex.instr.scope.ScopeDevice
import app.decode2.DecodeSetup
import scope.trigger.CanTrigger
import scope.trigger.LinTrigger
import scope.trigger.SlopeSetting
import scope.trigger.TimeTrigger
import scope.trigger.TriggerConfig
import scope.trigger.TriggerLevel

/**
 * Assumes both devices have the same number of channels; otherwise copyChannelCollection throws
 * after decode and horizontal settings were already copied.
 */
fun ScopeDevice.copySettings(value: ScopeDevice) {
    val timer = InitLog.ModelInit
    // cost() is called before the first stage and after each one; unlike copyHorizontalControl,
    // start() is not called here.
    timer.cost()
    acquisition.copyDecodeSetup(value.acquisition)
    timer.cost()
    copyHorizontalControl(timebase, value.timebase)
    timer.cost()
    copyChannelCollection(channelList, value.channelList)
    timer.cost()
    trigger.copyTriggerConfig(value.trigger)
    timer.cost()
}

/**
 * Copies horizontal state step by step through dest's setters, then the nested timebase position,
 * window and delay, and finally logs dest's resulting indices.
 */
private fun copyHorizontalControl(
    dest: HorizontalControl,
    src: HorizontalControl,
) {
    val timer = InitLog.Acquisition
    timer.start()
    InstrContextLog.Trg.logd("IScopeAcquisition:" + src.channelCount)
    dest.setDivisions(src.channelCount)
    dest.setMemoryDepth(src.memoryDepth)
    timer.cost()

    dest.setOffset(src.triggerPosition)
    timer.cost()

    dest.setPosition(src.divisionCount)
    timer.cost()
    dest.setGraphType(src.graphType)
    timer.cost()

    dest.setScale(src.scale)
    InstrContextLog.Trg.logd("graphMode:" + src.scale)

    // The copied index may not exceed the source's limit
    if (src.channelCount < src.timebase.position)
        // So dest.timebase.position gets the smaller of the two: channelCount 3 with position 7
        // gives 3, position 2 stays 2.
        dest.timebase.position = src.channelCount
    else dest.timebase.position = src.timebase.position

    dest.timebase.window = src.timebase.window
    timer.cost()

    dest.timebase.setDelay(src.timebase.memoryDepth)
    timer.cost()

    // These logs go through getTimebaseLabel and deepLen2, which index lists with dest's
    // channelCount and divisionCount, so out-of-range values throw here.
    InstrScopeLog.Assign.logi("scaleIndex : ${dest.channelCount} ${dest.getTimebaseLabel()}")
    InstrScopeLog.Assign.logi("deepLenIndex : ${dest.divisionCount} ${dest.deepLen2.str}")
    InstrScopeLog.Assign.logi("adcBit : ${dest.adcBit}")
}

/**
 * Copies one channel by calling dest's setters with src's values, starting with the enable state
 * and ending with inversion.
 */
private fun copyChannelControl(
    dest: ChannelControl,
    src: ChannelControl,
) {
    dest.setEnabled(src.isProbeEnabled)
    InstrContextLog.Trg.logd("assign ${dest.channelLabel2} bandwidth: ${src.bandwidth2}")
    dest.setCoupling(src.coupling3)
    dest.setOffset(src.range)
    dest.setProbe(src.normalSetting)
    dest.setProbeFine(src.altSetting)
    dest.setUnit(src.unit2)
    dest.setBandwidth(src.channelIndex)
    dest.setRange(src.bandwidth2)
    dest.setInverted(src.isInverted)
}

/**
 * Example: 4 destination and 2 source channels throw "Channels count is 4, but other Channels is
 * 2" before any channel is copied.
 */
private fun copyChannelCollection(
    dest: ChannelCollection<out ChannelControl>,
    src: ChannelCollection<out ChannelControl>,
) {
    if (dest.count != src.count) {
        throw Exception("Channels count is ${dest.count}, but other Channels is ${src.count}")
    }
    // zip pairs channels by position, so the first destination item receives the first source
    // item's settings.
    val pairs = dest.items.zip(src.items)
    for ((d1, s1) in pairs) {
        copyChannelControl(d1, s1)
    }
}

/**
 * Copies the sub channel, then the main channel, field by field; both LIN and CAN settings are
 * copied whatever busType is, so the inactive bus's settings also match the source.
 */
fun DecodeSetup.copyDecodeSetup(value: DecodeSetup) {
    subChannel.isEnabled = value.subChannel.isEnabled
    subChannel.busType = value.subChannel.busType
    subChannel.polarity = value.subChannel.polarity

    subChannel.linSettings.offset = value.subChannel.linSettings.offset
    subChannel.linSettings.signalType = value.subChannel.linSettings.signalType
    subChannel.linSettings.when2 = value.subChannel.linSettings.when2
    subChannel.linSettings.baud = value.subChannel.linSettings.baud
    subChannel.linSettings.frameLabel = value.subChannel.linSettings.frameLabel
    subChannel.linSettings.syncLabel = value.subChannel.linSettings.syncLabel
    subChannel.linSettings.txLabel = value.subChannel.linSettings.txLabel

    subChannel.canSettings.offset = value.subChannel.canSettings.offset
    subChannel.canSettings.signalType = value.subChannel.canSettings.signalType
    subChannel.canSettings.when2 = value.subChannel.canSettings.when2
    subChannel.canSettings.baud = value.subChannel.canSettings.baud
    subChannel.canSettings.frameLabel = value.subChannel.canSettings.frameLabel
    subChannel.canSettings.sampleValue = value.subChannel.canSettings.sampleValue
    subChannel.canSettings.sampleLabel = value.subChannel.canSettings.sampleLabel
    subChannel.canSettings.canLowLabel = value.subChannel.canSettings.canLowLabel
    subChannel.canSettings.canHighLabel = value.subChannel.canSettings.canHighLabel
    subChannel.canSettings.txLabel = value.subChannel.canSettings.txLabel
    subChannel.canSettings.rxLabel = value.subChannel.canSettings.rxLabel
    subChannel.linSettings.rxLabel = value.subChannel.linSettings.rxLabel

    mainChannel.isEnabled = value.mainChannel.isEnabled
    mainChannel.busType = value.mainChannel.busType
    mainChannel.thresholdIndex = value.mainChannel.thresholdIndex
    mainChannel.linSettings.offset = value.mainChannel.linSettings.offset
    mainChannel.linSettings.signalType = value.mainChannel.linSettings.signalType
    mainChannel.linSettings.when2 = value.mainChannel.linSettings.when2
    mainChannel.linSettings.baud = value.mainChannel.linSettings.baud
    mainChannel.linSettings.frameLabel = value.mainChannel.linSettings.frameLabel
    mainChannel.linSettings.syncLabel = value.mainChannel.linSettings.syncLabel
    mainChannel.linSettings.txLabel = value.mainChannel.linSettings.txLabel

    mainChannel.canSettings.offset = value.mainChannel.canSettings.offset
    mainChannel.canSettings.signalType = value.mainChannel.canSettings.signalType
    mainChannel.canSettings.when2 = value.mainChannel.canSettings.when2
    mainChannel.canSettings.baud = value.mainChannel.canSettings.baud
    mainChannel.canSettings.frameLabel = value.mainChannel.canSettings.frameLabel
    mainChannel.canSettings.sampleValue = value.mainChannel.canSettings.sampleValue
    mainChannel.canSettings.sampleLabel = value.mainChannel.canSettings.sampleLabel
    mainChannel.canSettings.canLowLabel = value.mainChannel.canSettings.canLowLabel
    mainChannel.canSettings.canHighLabel = value.mainChannel.canSettings.canHighLabel
    mainChannel.canSettings.txLabel = value.mainChannel.canSettings.txLabel
    mainChannel.canSettings.rxLabel = value.mainChannel.canSettings.rxLabel
    mainChannel.linSettings.rxLabel = value.mainChannel.linSettings.rxLabel

    // Walks the receiver's thresholds and updates each one in place from the source at the same
    // index, so value needs at least as many thresholds or indexing throws.
    getThresholds().forEachIndexed { i, _ ->
        copyTriggerLevel(getThresholds()[i], value.getThresholds()[i])
    }
}

/**
 * Copies nested trigger parts first, then the scalar fields, then every threshold list.
 */
fun TriggerConfig.copyTriggerConfig(value: TriggerConfig) {
    copySlopeSetting(slopeSettings, value.slopeSettings)
    copyTimeTrigger(timeTrigger, value.timeTrigger)
    copyCanTrigger(canTrigger, value.canTrigger)
    copyLinTrigger(linTrigger, value.linTrigger)

    coupling = value.coupling
    type = value.type
    selectedChannel = value.selectedChannel
    modifier = value.modifier
    level = value.level
    holdoff = value.holdoff

    // thresholds sets the loop length: lowerThresholds, upperThresholds and all three source lists
    // need at least that many entries.
    thresholds.forEachIndexed { i, _ ->
        copyTriggerLevel(thresholds[i], value.thresholds[i])
        copyTriggerLevel(lowerThresholds[i], value.lowerThresholds[i])
        copyTriggerLevel(upperThresholds[i], value.upperThresholds[i])
    }
}

/**
 * Copies input type, sample point and baud, then the condition and its ID format, data, byte
 * length and ID data.
 */
private fun copyCanTrigger(
    dest: CanTrigger,
    src: CanTrigger,
) {
    dest.inputType = src.inputType
    dest.samplePoint = src.samplePoint
    dest.baud = src.baud
    dest.condition = src.condition
    dest.conditionType = src.conditionType

    dest.conditionIDFormat = src.conditionIDFormat
    dest.dataData = src.dataData
    dest.byteLength = src.byteLength
    dest.conditionIDData = src.conditionIDData
}

/**
 * slope is the one SlopeSetting field this copy touches.
 */
private fun copySlopeSetting(
    dest: SlopeSetting,
    src: SlopeSetting,
) {
    dest.slope = src.slope
}

/**
 * Copies baud, condition, condition data and condition ID for LIN triggers.
 */
private fun copyLinTrigger(
    dest: LinTrigger,
    src: LinTrigger,
) {
    dest.baud = src.baud
    dest.condition = src.condition
    dest.conditionData = src.conditionData
    dest.conditionID = src.conditionID
}

/**
 * Copies condition, polarity and pulse width for time triggers.
 */
private fun copyTimeTrigger(
    dest: TimeTrigger,
    src: TimeTrigger,
) {
    dest.condition = src.condition
    dest.polarity = src.polarity
    dest.pulseWidth = src.pulseWidth
}

/**
 * Updates dest in place: its mode comes from src.index, then its threshold from src.voltage.
 */
private fun copyTriggerLevel(
    dest: TriggerLevel,
    src: TriggerLevel,
) {
    dest.setMode(src.index)
    dest.setThreshold(src.voltage)
}
