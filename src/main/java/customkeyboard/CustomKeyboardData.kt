package customkeyboard

import com.brinodex.vds.widget.customKeyboard.CustomKeyboardModel

/**
 * Custom Keyboard Data
 */
data class CustomKeyboardData(
    val model: CustomKeyboardModel = CustomKeyboardModel.Text,//键盘模式
    val maxLength: Int = 0,//最大长度
    val initValue: String = "",//初始字符
    val onCustomKeyboardCommit: TextInputCallback? = null,//键盘确认事件
)
