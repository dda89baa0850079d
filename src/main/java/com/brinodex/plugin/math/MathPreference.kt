package com.brinodex.plugin.math

import com.brinodex.util.Codecs
import kotlinx.serialization.Serializable

/**
 * 数学运算参数设置类
 * @property switch 是否启用数学运算 (默认为false)
 * @property mathSwitch 是否启用数学运算开关 (默认为false)
 * @property factor1 第一个因子 (默认为0)
 * @property factor2 第二个因子 (默认为1)
 * @property sign 操作符索引 (默认为0)
 * @property voltbase 电压基准 (默认为0)
 * @property offset 偏移量 (默认为0f)
 * @property display 是否显示 (默认为false)
 * @property type 数学运算类型 (默认为0)
 * @property expression 数学表达式 (默认为空字符串)
 */
@Serializable
data class MathPreference(
    var switch: Boolean = false,

    var mathSwitch: Boolean = false,
    var factor1: Int = 0,
    var factor2: Int = 1,
    var sign: Int = 0,
    var voltbase: Int = 0, // 数学运算的电压基准
    var offset: Float = 0f,
    var display: Boolean = false,
    var type: Int = 0,

    var expression: String = "", // 数学表达式

    ) {

    companion object {
        /**
         * Every property has a default, so fields missing from the JSON take the constructor
         * defaults.
         */
        fun fromJson(json: String): MathPreference {
            return Codecs.primaryCodec.decode(serializer(), json)
        }
    }

    /**
     * This encodes with secondaryCodec, while fromJson decodes with primaryCodec. fromJson reads
     * this output only as far as the two codecs agree.
     */
    fun toJson(): String {
        return Codecs.secondaryCodec.encode(serializer(), this)
    }

}
