/*
 * Holds the settings saved with a channel as a sealed, serializable hierarchy of three data
 * classes. Each subclass fixes the base typeCode: PreferenceSaveInfo 0, WavSaveInfo 1, CsvSaveInfo
 * 2. WavSaveInfo and CsvSaveInfo carry the same fields with the vertical unit as a string.
 * PreferenceSaveInfo instead stores a UnitType and adds a probe index, a sample rate and a data
 * length.
 */
package com.brinodex.plugin.vdsSave

import com.brinodex.util.UnitType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.brinodex.plugin.vdsSave.VDSWavFileChannelInfo")
sealed class SaveInfo(val typeCode:Int) {
    //fft的底数
    @Serializable
    @SerialName("com.brinodex.plugin.vdsSave.VDSWavFileChannelInfo.FFTChannelInfo")
    data class CsvSaveInfo(val verScaleIndex:Int ,val verOffset:Int, val verUnitStr:String ,val horScaleIndex:Int,
                                    val offsetTime_pS:Long,var screenRangeStart:Int, var screenRangeLength:Int,
                                    val verDisplayScaleIndex:Int,val verDisplayOffset:Int): SaveInfo(2)


    //math的底数
    @Serializable
    @SerialName("com.brinodex.plugin.vdsSave.VDSWavFileChannelInfo.MathChannelInfo")
    data class WavSaveInfo(val verScaleIndex:Int ,val verOffset:Int, val verUnitStr:String ,val horScaleIndex:Int,
                                      val offsetTime_pS:Long,var screenRangeStart:Int,var screenRangeLength:Int,
                                      val verDisplayScaleIndex:Int,val verDisplayOffset:Int
    ):SaveInfo(1)

    //示波器通道保存的底数
    @Serializable
    @SerialName("com.brinodex.plugin.vdsSave.VDSWavFileChannelInfo.ScopeChannelInfo")
    data class PreferenceSaveInfo(var verScaleIndex:Int ,var verOffset:Int, var verUnitType: UnitType, val probeIndex:Int, var horScaleIndex:Int,
                                         val offsetTime_pS:Long,var screenRangeStart:Int,var screenRangeLength:Int,
                                         var sampleRate_MHz:Float = 0f,
                                         //以下字段为可选，缺省时取默认值
                                         val verDisplayScaleIndex:Int = verScaleIndex,val verDisplayOffset:Int = verOffset,
                                         var dataLen:Int = 10000): SaveInfo(0)


}
