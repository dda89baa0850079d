/*
 * Converts between scope command text and typed setting values, in both directions. Index-based
 * values are looked up in fixed label lists. An out-of-range index or an unknown label is reported
 * to the ErrorCallback, and the call then returns the first label or 0. Labels with units, such as
 * 1.00V or 5.0ms, become plain numbers that the ScopeOption matches against its scale tables.
 * Offsets and bandwidth are scaled by horizontalPixelPerGrid.
 */
package com.brinodex.vds.domain.cmd

import com.brinodex.instr.scope.Coupling
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.instr.scope.decode.BusType
import com.brinodex.instr.scope.decode.CANSType
import com.brinodex.instr.scope.decode.CANWhen
import com.brinodex.instr.scope.decode.LINSType
import com.brinodex.instr.scope.decode.LINWhen
import com.brinodex.instr.scope.trigger.Polarity
import com.brinodex.instr.scope.trigger.ScopeTriggerCoupling
import com.brinodex.instr.scope.trigger.ScopeTriggerModifier
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import com.brinodex.instr.scope.trigger.SlopeType
import com.brinodex.instr.scope.trigger.TimeCondition
import app.decode2.CanDecodeSettings
import app.decode2.LinDecodeSettings
import r2.ErrorCallback

class ScopeValueConverter(
    private val option: ScopeOption, private val callback: ErrorCallback<ScopeCommandError>
) : CommandFormatter {
    // labels
    private val acqTypeLabels = listOf("SAMPle", "PEAK", "AVERage")
    private val adcBitLabels = listOf("8", "12", "14")
    private val slopeLabels = listOf("RISE", "FALL", "EITHer")
    private val couplingLabels = listOf("DC", "AC", "HF")
    /**
     * Memory depth labels; a label's position in the list is the depth index used by
     * parseDepthMemory and formatDepthMemory.
     */
    private val deepLabels = listOf("10K", "100K", "1M", "10M")

    // ┌───────────────────────────────────────────────┐
    // │       类型映射表封装 标识->ScopeTriggerType     │
    // └───────────────────────────────────────────────┘
    private val triggerTypeMap: Map<String, ScopeTriggerType> = mapOf(
        "EDGE" to ScopeTriggerType.Edge,
        "VIDeo" to ScopeTriggerType.Video,
        "PULSe" to ScopeTriggerType.Pulse,
        "SLOPe" to ScopeTriggerType.Slope
    )


    /**
     * Returns the label at this index. Otherwise it reports the index together with the valid
     * range (for example, 4 !in 0..3 for deepLabels) and falls back to the first label.
     */
    private fun Int.enumAt(
        collection: List<String>, tag: String
    ): String =
        if (this in collection.indices) collection[this]
        else {
            "when $tag, throw >>  $this !in ${collection.indices}".throwError()
            // Every list passed here is non-empty, so first() always has an element to return.
            collection.first()
        }

    /**
     * Reverse of enumAt with an exact, case-sensitive match; for example, 1M gives 2 in
     * deepLabels. An unknown label is reported and gives 0.
     */
    private fun String.indexOfName(
        collection: List<String>, tag: String
    ): Int =
        collection.indexOf(this)
            .takeIf { it >= 0 }
            ?: run {
                "when $tag, throw >>  $this !in ${collection.joinToString()}".throwError()
                0
            }

    // eg. 1.23V -> 1230, 23mV -> 23
    private fun String.getMs(): Long {
        val ms = if (contains("mV")) {
            replace("mV", "").toDouble()
        } else {
            replace("V", "").toDouble() * 1000
        }
        // Truncates toward zero, so 2.5mV gives 2.
        return (ms).toLong()
    }



    /**
     * Every failed lookup comes through here: the message is wrapped in a ScopeCommandError for
     * the callback, and the caller then continues with its default.
     */
    private fun String.throwError() =
        callback.accept(ScopeCommandError(this))

    private fun String.getNanosValue(): Long {
        val temp: Double
        // The order of checks matters: ns, us and ms all contain s, so the plain-seconds branch
        // must come last. For example, 5.0ms gives 5.0 × 10^9.
        val unitBase = when {
            contains("ns") -> {
                temp = replace("ns", "").toDouble()
                1000L
            }

            contains("us") -> {
                temp = replace("us", "").toDouble()
                1000L * 1000
            }

            contains("ms") -> {
                temp = replace("ms", "").toDouble()
                1000L * 1000 * 1000
            }

            else -> {
                temp = replace("s", "").toDouble()
                1000L * 1000 * 1000 * 1000
            }
        }
        // Truncates after scaling. The largest label, 1000s, gives 10^15, which fits in a Long.
        return (temp * unitBase).toLong()
    }

    // offset ====================================================
    override fun parseVoltageOffset(r: String): Int {
        // The grid count is multiplied by horizontalPixelPerGrid and truncated; for example, 1.5
        // at 50 pixels per grid gives 75.
        return (option.horizontalPixelPerGrid * r.toDouble()).toInt()
    }

    override fun parseTimeOffset(r: String): Int {
        // Uses the same formula as parseVoltageOffset.
        return (option.horizontalPixelPerGrid * r.toDouble()).toInt()
    }

    // coupling  ====================================================
    override fun parseCoupling(r: String): Coupling = when (r.uppercase()) {
        "DC" -> Coupling.DC
        "AC" -> Coupling.AC
        else -> Coupling.Ground
    }

    /**
     * Null, or any text other than ON in any letter case, gives false.
     */
    override fun parseOnOff(value: String?): Boolean = "ON".equals(value, ignoreCase = true)

    override fun formatOnOff(bool: Boolean): String {
        return if (bool) "ON" else "OFF"
    }

    override fun formatCoupling(coupling: Coupling): String = when (coupling) {
        Coupling.DC -> "DC"
        Coupling.AC -> "AC"
        // Ground formats as GND, while parseCoupling maps any text other than DC or AC, GND
        // included, to Ground.
        Coupling.Ground -> "GND"
    }

    // ADC ACQ info  ====================================================
    override fun formatAcqMode(
        index: Int,
    ): String = index.enumAt(acqTypeLabels, "getAcqType")

    override fun formatAdcBits(index: Int): String = index.enumAt(adcBitLabels, "getAdcBit")
    override fun parseChannelBandwidth(r: String): Int {
        // Multiplies by horizontalPixelPerGrid, as the offset parsers do; for example, 2 at 50
        // pixels per grid gives 100.
        return (r.toDouble() * option.horizontalPixelPerGrid).toInt()
    }

    /**
     * The match is case-sensitive, so 10k is reported and gives 0, the same result as 10K.
     */
    override fun parseDepthMemory(r: String): Int = r.indexOfName(deepLabels, "getDeepIndex")

    override fun formatDepthMemory(index: Int): String {
        return index.enumAt(deepLabels, "getDeepLabel")
    }

    override fun parseVoltageScale(label: String): Int {
        // Converts the label to millivolts (for example, 500mV becomes 500), then asks the
        // ScopeOption for the matching step index.
        val voltScaleIndex = option.indexOfVoltGearScale(label.getMs())
        return voltScaleIndex
    }

    override fun formatVoltageScale(gear: Int): String {
        // Valid gears are 0..10, the positions in ScaleLabels.voltScaleLabels.
        val idx = gear.enumAt(voltScaleLabels, "getVoltScaleLabel")
        return idx
    }

    override fun formatVoltageOffset(value: Int): String {
        // Inverse of parseVoltageOffset with two decimals; for example, 75 at 50 pixels per grid
        // gives 1.50. The format uses the default locale, so the decimal separator may be a comma.
        return "%.2f".format(value.toFloat() / option.horizontalPixelPerGrid)
    }

  // ┌───────────────────────────────────────────────┐
    // │ time =====================================================
    // └───────────────────────────────────────────────┘
    override fun parseTimeScale(label: String): Int {
        // Turns the label into a scaled number (for example, 5.0ms becomes 5,000,000,000) and asks
        // the ScopeOption for the matching timebase index.
        val nanosScale = option.indexOfTimebaseScale(label.getNanosValue())
        return nanosScale
    }

    override fun formatTimeScale(gear: Int): String {
        // Valid gears are 0..36, the positions in ScaleLabels.timeScaleLabels.
        val idx = gear.enumAt(timeScaleLabels, "getTimeScaleLabel")
        return idx
    }

    override fun formatTimeOffset(value: Long): String {
        // Uses the same two-decimal, pixels-per-grid conversion as formatVoltageOffset, after
        // turning the Long into a Float.
        return "%.2f".format(value.toFloat() / option.horizontalPixelPerGrid)
    }




    // trigger ====================================================
    override fun parseTriggerCoupling(r: String): ScopeTriggerCoupling {
        // The position in couplingLabels is used directly as a ScopeTriggerCoupling ordinal, so AC
        // picks values()[1]. The enum order must match DC, AC, HF, and an unknown label picks the
        // first constant.
        return r.indexOfName(couplingLabels, "getEdgeCoupling")
            .let { ScopeTriggerCoupling.values()[it] }
    }

    override fun formatTriggerCoupling(slope: ScopeTriggerCoupling): String {
        // Uses the constant's ordinal as the index; an ordinal above 2 is reported and formats as
        // DC.
        return slope.ordinal.enumAt(
            couplingLabels, "getEdgeCouplingLabel"
        )
    }


    override fun parseTriggerType(response: String): ScopeTriggerType {
        // Case-sensitive lookup; an unknown response falls back to Edge without any error report.
        return triggerTypeMap[response] ?: ScopeTriggerType.Edge
    }

    override fun formatTriggerCondition(
        timeCondition: TimeCondition, polarity: Polarity
    ): String {
        // The result joins the polarity prefix and the condition word; for example, Negative with
        // LessThan gives NLESs.
        val edge = when (polarity) {
            Polarity.Positive -> "P" // positive
            Polarity.Negative -> "N" // negative
        }

        val lv = when (timeCondition) {
            TimeCondition.MoreThan -> "GReater"
            TimeCondition.LessThan -> "LESs"
            TimeCondition.Equal -> "GLess"
            TimeCondition.NotEqual -> "UNequal"
        }
        return edge + lv
    }

    override fun formatTriggerModifier(modifier: ScopeTriggerModifier): String {
        // Sends the enum constant's Kotlin name unchanged.
        return modifier.name
    }

    // slope ====================================================
    override fun parseSlope(txt: String): SlopeType =
        txt.indexOfName(slopeLabels, "getEdgeSlope").let { index -> SlopeType.values()[index] }

    /**
     * Indexes by ordinal into RISE, FALL, EITHer, the same order that parseSlope relies on.
     */
    override fun formatSlope(slope: SlopeType): String =
        slope.ordinal.enumAt(slopeLabels, "getEdgeSlopeLabel")

    override fun formatBusType(busType: BusType): String = when (busType) {
        BusType.LIN -> "LIN"
        BusType.CAN -> "CAN"
    }

    // linS
    override fun formatLinSType(linsType: LINSType): String = when (linsType) {
        LINSType.High -> "NORMal"
        LINSType.Low -> "INVerted"
    }

    override fun formatLinWhen(linWhen: LINWhen): String = when (linWhen) {
        LINWhen.Sync -> "SYNC"
        LINWhen.FrameID -> "ID"
        LINWhen.IDAndData -> "IDData"
    }

    /**
     * FrameID takes txLabel; Sync and IDAndData both take rxLabel.
     */
    override fun formatLinWhenConfig(linWhen: LINWhen, lin: LinDecodeSettings): String = when (linWhen) {
        LINWhen.FrameID -> lin.txLabel
        else -> lin.rxLabel
    }

    // canS
    override fun formatCanSType(cansType: CANSType): String = when (cansType) {
        // Six source types fold into three command words, two types per word.
        CANSType.CAN_H, CANSType.H_L -> "CANH"
        CANSType.CAN_L, CANSType.L_H -> "CANL"
        CANSType.RX, CANSType.TX -> "RXTX"
    }

    override fun formatCanWhen(canWhen: CANWhen): String = when (canWhen) {
        CANWhen.FStart -> "SOF"
        CANWhen.RemoteID -> "RFID"
        CANWhen.DataID -> "DFID"
        CANWhen.RAndDID -> "FID"
        CANWhen.IDAndData -> "IDData"
        CANWhen.WrongF -> "ERFRame"
        CANWhen.AllErr -> "ERRor"
        CANWhen.ACKErr -> "ERANswer"
        CANWhen.OverLoad -> "OLFRame"
    }

    /**
     * RemoteID, DataID and RAndDID each read a different settings field; the other six conditions
     * all use txLabel.
     */
    override fun formatCanWhenConfig(canWhen: CANWhen, can: CanDecodeSettings): String = when (canWhen) {
        CANWhen.RemoteID -> can.frameLabel
        CANWhen.DataID -> can.sampleValue
        CANWhen.RAndDID -> can.sampleLabel
        else -> can.txLabel
    }

    // ┌───────────────────────────────────────────────┐
    // │       ScaleLabel 委托类封装静态标签数据         │
    // └───────────────────────────────────────────────┘
    private val voltScaleLabels: List<String>
        get() {
            // Both getters read the shared ScaleLabels lists on every access instead of holding
            // their own copy.
            return ScaleLabels.voltScaleLabels
        }

    private val timeScaleLabels: List<String>
        get() = ScaleLabels.timeScaleLabels
}
