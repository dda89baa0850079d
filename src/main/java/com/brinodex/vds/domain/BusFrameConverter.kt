/*
 * Converts the scope's two bus sample sources into a BusPair of BusPackets, each holding either
 * decoded CAN frames or decoded LIN frames. buildBusFrames is the entry point. For each non-null
 * source it records the channel, an interval from calcSampleInterval, and the frame list from
 * convertCanFrames or convertLinFrames. Those converters turn numeric fields into uppercase hex
 * strings, check LIN parity and checksum bits, and scale raw position values through
 * calcScaledOffset or scaleLinValue. Every scaling step reads the scope's current timebase and
 * scale mode, so the results depend on the timebase at the moment of the call.
 */
package com.brinodex.vds.domain

import app.bus.DualSource
import app.bus.FloatSource
import app.bus.CanSample
import app.bus.LinSample
import app.scope.util.selectedTimebase
import app.scope.util.timebaseDelay
import app.scope.util.timebaseOffset
import com.brinodex.buspkg.CanFrame
import com.brinodex.buspkg.LinFrame
import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.scope.CanDataFormat
import com.brinodex.instr.scope.CanDataType
import com.brinodex.instr.scope.LinDataType
import com.brinodex.instr.scope.ScaleMode
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.instr.scope.decode.BusType
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import kotlin.experimental.xor

class BusFrameConverter(private val busPackages: DualSource, private val scope: ScopeDevice) {
    /**
     * The screen's width in pixels (the timebase's ten divisions), read once per converter, while
     * the scale getters below re-read scope.timebase on every access.
     */
    private val sampleRate = scope.settings.screenWidthPixels
    /**
     * Each raw timebase value is divided by 10^12 into a Double. The two normal getters serve
     * ScaleMode.Normal and the two navigation getters serve every other mode.
     */
    private val normalTimeScale get() = scope.timebase.selectedTimebase.toDouble() / 1000000000000
    private val normalVoltScale get() = scope.timebase.timebaseOffset.toDouble() / 1000000000000

    private val navigationTimeScale get() = scope.timebase.timebase.triggerPosition.toDouble() / 1000000000000
    private val navigationVoltScale get() = scope.timebase.timebaseDelay.toDouble() / 1000000000000

    /**
     * Returns the normal time scale only in ScaleMode.Normal; any other mode falls through to the
     * navigation value.
     */
    private fun normalTimeScaleOrNavigation() = when (scope.timebase.scale) {
        ScaleMode.Normal -> normalTimeScale
        else -> navigationTimeScale
    }

    /**
     * These mappers translate package enums to instrument enums one to one; as exhaustive when
     * expressions, they stop compiling if a new constant is left unmapped.
     */
    private fun toCanDataFormat(type: CanFrame.CanFrameFormat) = when (type) {
        CanFrame.CanFrameFormat.Data -> CanDataFormat.Data
        CanFrame.CanFrameFormat.Remote -> CanDataFormat.Remote
        CanFrame.CanFrameFormat.Err -> CanDataFormat.Err
        CanFrame.CanFrameFormat.OverLoad -> CanDataFormat.OverLoad
    }
    private fun toCanDataType(frameType: CanFrame.CanFrameType) = when (frameType) {
        CanFrame.CanFrameType.Invalid -> CanDataType.Invalid
        CanFrame.CanFrameType.Standard -> CanDataType.Standard
        CanFrame.CanFrameType.Extend -> CanDataType.Extend
    }

    private fun toLinDataType(frameType: LinFrame.LinFrameType) = when (frameType) {
        LinFrame.LinFrameType.Invalid -> LinDataType.Invalid
        LinFrame.LinFrameType.Standard -> LinDataType.Standard
        LinFrame.LinFrameType.Awaken -> LinDataType.Awaken
    }
    /**
     * Null entries are skipped, so the result can be shorter than frames; the order of the rest is
     * kept.
     */
    private fun convertCanFrames(canSample: CanSample): List<CanFrame2> {
        val canFrame2s = mutableListOf<CanFrame2>()
        canSample.frames.forEach {
            if (it == null)
                return@forEach
            val frame = CanFrame2().let { target ->
                target.frameType = toCanDataType(it.frameType)
                target.frameFormat = toCanDataFormat(it.frameFormat)
                // Standard and extended IDs both become unpadded uppercase hex, e.g. 0x1A3 gives
                // "1A3"; an invalid frame gets an empty ID.
                when (it.frameType) {
                    CanFrame.CanFrameType.Invalid -> ""
                    CanFrame.CanFrameType.Standard -> Integer.toHexString(it.id).uppercase(Locale.getDefault())
                    CanFrame.CanFrameType.Extend -> Integer.toHexString(it.id).uppercase(Locale.getDefault())
                }.let { id ->
                    target.id = id
                }
                target.dlc = it.dlc.toString()
                // Data is set only when dlc is positive and no larger than the data array. The
                // whole array is formatted and then cut to dlc bytes, e.g. dlc 2 over [0x05, 0xFF,
                // 0x00] gives ["05", "FF"]. Otherwise data keeps the CanFrame2 default.
                if (it.dlc > 0 && it.dlc <= it.data.size)
                    target.data = it.data.map { b ->
                        Integer.toHexString(b.toInt() and 0xff)
                            .uppercase(Locale.getDefault()).let {padToTwoDigits(it)}
                    }.subList(0, it.dlc)
                // Bit lengths use the same guard, so they are set exactly when data is.
                if (it.dlc > 0 && it.dlc <= it.data.size)
                    target.dataLengths = it.dataBitsLength.map {
                        it.toFloat()
                    }.subList(0, it.dlc)
                // The CRC is padded to at least two hex digits; wider values keep all their
                // digits.
                target.crc =
                    Integer.toHexString(it.crc).uppercase(Locale.getDefault()).let {
                        padToTwoDigits(it)
                    }
                target.position = it.ack
                // Offset fields go through calcScaledOffset, and data offsets through
                // decodeCanFloats; the bit-length fields after them are copied as plain floats.
                target.scale = calcScaledOffset(it.idOffset.toFloat(),canSample)
                target.offset = calcScaledOffset(it.dlcOffset.toFloat(),canSample)
                target.dataOffsets = decodeCanFloats(it.dataOffsetBytes,canSample)
                target.dataScale = calcScaledOffset(it.crcOffset.toFloat(),canSample)
                target.dataShift = it.idBitsLength.toFloat()
                target.dataBase = it.dlcBitsLength.toFloat()
                target.reservedOffset = it.crcBitsLength.toFloat()
                target.reservedScale = it.ackBitsLength.toFloat()
                target
            }
            canFrame2s.add(frame)
        }
        return canFrame2s
    }

    /**
     * Divides the time scale over ten divisions by the screen width, then divides the reciprocal
     * of source.value() by that. E.g. a time scale of 0.001 on 1000 pixels gives 0.00001, and a
     * value of 10000 gives 0.0001 / 0.00001 = 10; toInt drops any fraction.
     */
    private fun calcSampleInterval(source: FloatSource): Int {
        val scale = normalTimeScaleOrNavigation() * 10 / sampleRate
        val freq = 1 / source.value() / scale
        return freq.toInt()
    }

    private fun convertLinFrames(linSample: LinSample): List<LinFrame2> {
        val frame2s = mutableListOf<LinFrame2>()
        linSample.frames.forEach {
            if (it == null)
                return@forEach
            val frame = LinFrame2().let {target ->
                target.frameType = toLinDataType(it.frameType)
                target.sync = Integer.toHexString(it.sync).uppercase(Locale.getDefault())
                // Only the low six bits of pid are shown, e.g. 0xC5 displays as "05", while
                // checkLinId and checksumMatches get the full byte.
                target.pid = Integer.toHexString(it.pid and 0x3f).uppercase(Locale.getDefault()).let {
                    padToTwoDigits(it)
                }
                target.wakeUp = checkLinId(it.pid.toByte())
                target.frameLength = it.dlc
                // frameLength is dlc, so this is the same guard as in the CAN path. The checksum
                // is checked before padding, which is harmless because toInt(16) reads "5" and
                // "05" alike.
                if (target.frameLength > 0 && it.dlc <= it.data.size) {
                    target.data =
                        it.data.map { b ->
                            Integer.toHexString(b.toInt() and 0xff)
                                .uppercase(Locale.getDefault())
                        }.subList(0, target.frameLength)
                    target.enhancedChecksum =
                        checksumMatches(it.pid, target.data, it.checksum.toInt())
                    target.data = target.data.map {
                        padToTwoDigits(it)
                    }
                } else {
                    // Without valid data, the checksum is taken over whatever data LinFrame2
                    // already holds.
                    target.enhancedChecksum =
                        checksumMatches(it.pid, target.data, it.checksum.toInt())
                }
                target.checksum = Integer.toHexString(it.checksum.toInt() and 0xff).uppercase(Locale.getDefault()).let {
                    padToTwoDigits(it)
                }
                target.scale = scaleLinValue(it.breakStartOffset.toFloat(),linSample)
                target.offset = scaleLinValue(it.breakEndOffset.toFloat(),linSample)
                target.shift = scaleLinValue(it.syncOffset.toFloat(),linSample)
                target.base = scaleLinValue(it.pidOffset.toFloat(),linSample)
                target.dataOffsets = decodeLinFloats(it.dataOffsetBytes,linSample)
                target.slaveTimeout = scaleLinValue(it.checksumOffset.toFloat(),linSample)
                target
            }

            frame2s.add(frame)
        }
        return frame2s
    }

    /**
     * Both sources are handled the same way. A null source, or one that is neither CanSample nor
     * LinSample, leaves its BusPacket at its defaults, so two packets are always returned.
     */
    fun buildBusFrames(): BusPair {
        val a = busPackages.first
        val b = busPackages.second
        val pkg1 = BusPacket()
        if (a != null) {
            when (a) {
                is CanSample -> {
                    pkg1.type = BusType.CAN
                    pkg1.bitOffset = a.channel
                    pkg1.bitLength = calcSampleInterval(a)
                    pkg1.frames = convertCanFrames(a)
                }
                is LinSample -> {
                    pkg1.type = BusType.LIN
                    pkg1.bitOffset = a.channel
                    pkg1.bitLength = calcSampleInterval(a)
                    pkg1.frames = convertLinFrames(a)
                }
            }
        }
        val pkg2 = BusPacket()
        if (b != null) {
            when (b) {
                is CanSample -> {
                    pkg2.type = BusType.CAN
                    pkg2.bitOffset = b.channel
                    pkg2.bitLength = calcSampleInterval(b)
                    pkg2.frames = convertCanFrames(b)
                }
                is LinSample -> {
                    pkg2.type = BusType.LIN
                    pkg2.bitOffset = b.channel
                    pkg2.bitLength = calcSampleInterval(b)
                    pkg2.frames = convertLinFrames(b)
                }
            }
        }
        return BusPair(pkg1, pkg2)
    }
    
    /**
     * 将字符串填充到两位
     */
    private fun padToTwoDigits(str: String): String {
        // Adds a single leading zero only to strings shorter than two characters, so "A" becomes
        // "0A" and "1FF" stays as is.
        return if (str.length < 2) "0$str" else str
    }

    /**
     * CAN运行时设置的值缩放
     */
    private fun calcScaledOffset(source: Float,canSample : CanSample): Float {
        // Divides source by (sample scale × 10^6), then by normalVoltScale or navigationVoltScale
        // for the current mode, truncates, and adds frameCount. E.g. scale 2, source 1000 and a
        // divisor of 0.0001 give 1000 × 0.0000005 / 0.0001 = 5; with frameCount 10 the result is
        // 15f.
        val timeScale = 1f / (canSample.scale * 1000000)
        val offset = if (scope.timebase.scale == ScaleMode.Normal) normalVoltScale else navigationVoltScale

        val result = source * timeScale / offset
        return (canSample.frameCount +  result.toInt()).toFloat()
    }

    /**
     * LIN运行时设置的值缩放
     */
    private fun scaleLinValue(source: Float,linSample : LinSample): Float {
        // Same arithmetic as calcScaledOffset, using the LIN sample's scale and frameCount.
        val timeScale = 1f / (linSample.scale * 1000000)
        val offset = if (scope.timebase.scale == ScaleMode.Normal) normalVoltScale else navigationVoltScale
      val result = source * timeScale / offset
        return (linSample.frameCount +  result.toInt()).toFloat()
    }

    /**
     * Returns the eight bits most significant first, so index 0 holds bit 7; e.g. 0x85 gives
     * [1,0,0,0,0,1,0,1].
     */
    private fun byteToBits(b:Byte):ByteArray{
        val b0 = (b.toInt() shr 0) and 0x1
        val b1 = (b.toInt() shr 1) and 0x1
        val b2 = (b.toInt() shr 2) and 0x1
        val b3 = (b.toInt() shr 3) and 0x1
        val b4 = (b.toInt() shr 4) and 0x1
        val b5 = (b.toInt() shr 5) and 0x1
        val b6 = (b.toInt() shr 6) and 0x1
        val b7 = (b.toInt() shr 7) and 0x1
        with(byteArrayOf(b7.toByte(),b6.toByte(),b5.toByte(),b4.toByte(),b3.toByte(),b2.toByte(),b1.toByte(),b0.toByte())){
            InstrContextLog.Trg.logd("byteToBitOfArray:${this.toList()}")
            return this
        }
    }

    private fun checkLinId(idC: Byte):Boolean{
        var result = byteToBits(idC)
        // 计算 bits[0] 和 bits[1]
        var id = ((result[7] xor result[6] xor result[5] xor result[3]))
        var id1 = ((result[6] xor result[4] xor result[3] xor result[2]))
        InstrContextLog.Trg.logd("linIDBoolean:$id;$id1;${result[1]};${result[0]}")
        return id == result[1] && id1 != result[0]
    }

    private fun checksumMatches(
        pid: Int,
        data: List<String>,
        checksum: Int,
    ): Boolean {
        // Sums the pid byte and each data byte, folding any carry past 0xFF back in by subtracting
        // 255, then takes 0xFF minus the sum. E.g. pid 0x80 with ["90"] gives 0x110, which folds
        // to 0x11, so the expected checksum is 0xEE. With no data the expected value is 0xFF minus
        // pid.
        var checksum2 = pid and 0xff
        val dataList = data

        // 遍历并累加每个十六进制数据
        for (hexStr in dataList) {
            val value = hexStr.toInt(16) // 16表示十六进制
            checksum2 += value
            if (checksum2 > 0xFF){
                checksum2 -= 255
            }
        }
        var checksum1 = 0xFF - checksum2
        InstrContextLog.Trg.logd("checksumBoolean:$checksum1")
        // 比较总和与给定的 checksum 值; pid and checksum are signed bytes, taken unsigned here
        return checksum1 == (checksum and 0xff)
    }

    private fun decodeLinFloats(bytes:ByteArray,linSample : LinSample):List<Float>{
        // Yields one value per four bytes, each read as a little-endian Int and scaled through
        // scaleLinValue; 8 bytes give two values and an empty array gives an empty list.
        val result = FloatArray(bytes.size / 4 + if ( bytes.size % 4 != 0) 1 else 0)
        val byteBuffer = ByteBuffer.wrap(bytes)
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
        result.forEachIndexed{index,e ->
            result[index] = scaleLinValue(byteBuffer.int.toFloat(),linSample)
        }
        return result.toList()
    }

    private fun decodeCanFloats(bytes:ByteArray,canSample : CanSample):List<Float>{
        // Same decoding as decodeLinFloats, scaled through calcScaledOffset instead.
        val result = FloatArray(bytes.size / 4 + if ( bytes.size % 4 != 0) 1 else 0)
        val byteBuffer = ByteBuffer.wrap(bytes)
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
        result.forEachIndexed{index,e ->
            result[index] = calcScaledOffset(byteBuffer.int.toFloat(),canSample)
        }
        return result.toList()
    }
}
