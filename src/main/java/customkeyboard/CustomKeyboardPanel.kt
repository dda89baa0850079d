/*
 * Drives an on-screen keyboard view. Thirty key buttons are relabelled from parallel thirty-entry
 * lists as the user toggles the case, digit and symbol layers, and four action buttons swap
 * between two label sets. Every key press forwards the button's current label, so whatever layer
 * is showing is what reaches the callback. Confirm, hide, backspace and long-press clear become
 * calls on the callback given to setCallback. Until that call, presses only change the labels.
 */
package customkeyboard

import android.view.View
import android.widget.Button
import com.brinodex.vds.launch.R
import java.util.Locale

/**
 * The layout must contain every button id looked up below, because findViewById runs in the field
 * initialisers, before init.
 */
class CustomKeyboardPanel(layout: View) {
    private var callback: CustomKeyboardCallback? = null
    private val lowerKeys = listOf(
        "q", "w", "e", "r", "t", "y", "u", "i", "o", "p",
        "a", "s", "d", "f", "g", "h", "j", "k", "l",
        "z", "x", "c", "v", "b", "n", "m", ",", ".", "-", " " // 包括空格和符号
    )

    private val digitKeys = listOf(
        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
        "a", "s", "d", "f", "g", "h", "j", "k", "l",
        "z", "x", "c", "v", "b", "n", "m", ",", ".", "-", " "
    )

    private val symbolKeys = listOf(
        "[", "]", "{", "}", "#", "%", "^", "*", "+", "=", "_", "\\", "|", "~", "<", ">", "?", "!", "'", ".", "/", ":", ";", "(", ")", "$", "&", "@", "`", " "
    )

    /**
     * The order must match the key lists index by index: index 0 is the q slot, which shows "0" in
     * digit mode and "[" in symbol mode.
     */
    private val keyButtons = listOf(
        layout.findViewById<Button>(R.id.custom_keyboard_txt_q), layout.findViewById<Button>(R.id.custom_keyboard_txt_w),
        layout.findViewById<Button>(R.id.custom_keyboard_txt_e), layout.findViewById<Button>(R.id.custom_keyboard_txt_r),
        layout.findViewById<Button>(R.id.custom_keyboard_txt_t), layout.findViewById<Button>(R.id.custom_keyboard_txt_y),
        layout.findViewById<Button>(R.id.custom_keyboard_txt_u), layout.findViewById<Button>(R.id.custom_keyboard_txt_i),
        layout.findViewById<Button>(R.id.custom_keyboard_txt_o), layout.findViewById<Button>(R.id.custom_keyboard_txt_p),
        layout.findViewById<Button>(R.id.custom_keyboard_txt_a), layout.findViewById<Button>(R.id.custom_keyboard_txt_s),
        layout.findViewById<Button>(R.id.custom_keyboard_txt_d), layout.findViewById<Button>(R.id.custom_keyboard_txt_f),
        layout.findViewById<Button>(R.id.custom_keyboard_txt_g), layout.findViewById<Button>(R.id.custom_keyboard_txt_h),
        layout.findViewById<Button>(R.id.custom_keyboard_txt_j), layout.findViewById<Button>(R.id.custom_keyboard_txt_k),
        layout.findViewById<Button>(R.id.custom_keyboard_txt_l), layout.findViewById<Button>(R.id.custom_keyboard_txt_z),
        layout.findViewById<Button>(R.id.custom_keyboard_txt_x), layout.findViewById<Button>(R.id.custom_keyboard_txt_c),
        layout.findViewById<Button>(R.id.custom_keyboard_txt_v), layout.findViewById<Button>(R.id.custom_keyboard_txt_b),
        layout.findViewById<Button>(R.id.custom_keyboard_txt_n), layout.findViewById<Button>(R.id.custom_keyboard_txt_m),
        layout.findViewById<Button>(R.id.custom_keyboard_txt_comma), layout.findViewById<Button>(R.id.custom_keyboard_txt_point),
        layout.findViewById<Button>(R.id.custom_keyboard_txt_bar), layout.findViewById<Button>(R.id.custom_keyboard_txt_space),
    )
    private val capButton: Button = layout.findViewById(R.id.custom_keyboard_cap)
    private val backButton: Button = layout.findViewById(R.id.custom_keyboard_back)
    private val numberButton:Button = layout.findViewById(R.id.custom_keyboard_123)
    private val symbolButton:Button = layout.findViewById(R.id.custom_keyboard_symbol)
    //actions
    private val okButton: Button = layout.findViewById(R.id.custom_keyboard_ok)
    private val hideButton: Button = layout.findViewById(R.id.custom_keyboard_hide)
    private val engButton: Button = layout.findViewById(R.id.custom_keyboard_eng)
    private val switchButton: Button = layout.findViewById(R.id.custom_keyboard_switch)

    private val actionButtons = listOf(okButton, hideButton, engButton, switchButton)
    /**
     * Parallel to actionButtons by index: ok, hide, eng, switch.
     */
    private val chineseLabels = listOf("确认", "隐藏", "中", "切换")
    private val englishLabels = listOf("Enter", "hide", "Eng", "switch")
    private var chineseMode = true // 为true时操作键显示英文标签
    private var uppercase = false
    private var digitMode = false
    private var symbolMode = false

    /**
     * Buttons start on lower-case letters and English action labels, which matches the initial
     * flags: every layer is off and chineseMode is true.
     */
    init {
        // 设置键盘点击事件
        keyButtons.forEachIndexed { index, button ->
            button.text = lowerKeys[index]
            // The listener reads button.text at click time rather than capturing lowerKeys[index],
            // so later relabelling changes what is sent.
            button.setOnClickListener { onKeyClick(button,it) }
        }
        actionButtons.forEachIndexed { index, button ->
            button.text = englishLabels[index]
        }
        capButton.setOnClickListener { onCapClick(it) }
        backButton.setOnClickListener { onBackClick(it) }
        backButton.setOnLongClickListener { onBackLongClick(it) }
        numberButton.setOnClickListener{ onNumberClick(it)}
        symbolButton.setOnClickListener { onSymbolClick(it) }
        engButton.setOnClickListener{ onEngClick(it) }
        hideButton.setOnClickListener { onHideClick(it) }
        okButton.setOnClickListener { onOkClick(it) }
    }

    private fun onOkClick(view: View) {
        callback?.onConfirm()
    }
    private fun onCapClick(view: View) {
        updateKeyCase()
    }
    private fun onBackClick(view: View) {
        callback?.onBackspace()
    }
    private fun onBackLongClick(view: View):Boolean {
        callback?.onClear()
        // Returning false leaves the long press unconsumed, so Android still performs the ordinary
        // click on release, and onBackspace follows onClear.
        return false
    }
    private fun onNumberClick(view: View) {
        toggleDigits()
    }
    private fun onSymbolClick(view: View){
        toggleSymbols()
    }
    private fun onEngClick(view: View){
        toggleLanguage()
    }
    private fun onHideClick(view: View) {
        callback?.onHide()
    }
    private fun onKeyClick(button: Button,view:View) {
        callback?.onKeyInput(button.text.toString())
    }

    /** 状态切换逻辑：支持大小写、数字、符号三种模式 */
    private fun updateKeyCase(){
        // Each press flips the case and leaves the digit and symbol layers, so letters always show
        // afterwards; from symbols with uppercase off, one press shows Q, W, E and so on.
        uppercase = !uppercase
        digitMode = false
        symbolMode = false
        // Uses the device locale, so under a Turkish locale the i key becomes a dotted capital.
        // Punctuation and space come out unchanged.
        val keys = if (uppercase) lowerKeys.map { it.uppercase(Locale.getDefault()) } else lowerKeys
        keyButtons.forEachIndexed { index, button -> button.text = keys[index] }
    }
    private fun toggleSymbols() {
        // Clears digitMode but keeps uppercase, and turning symbols off always returns lower-case
        // letters. For example, in digit mode one press shows symbols and a second press shows
        // lower-case letters.
        symbolMode = !symbolMode
        digitMode = false
        val keys = if (symbolMode) symbolKeys else lowerKeys
        keyButtons.forEachIndexed { index, button -> button.text = keys[index] }
    }
    private fun toggleLanguage(){
        chineseMode = !chineseMode
        // While chineseMode is true the English labels show, so the first press after construction
        // shows the Chinese ones.
        val labels = if (chineseMode) englishLabels else chineseLabels
        actionButtons.forEachIndexed { index, button -> button.text = labels[index] }
    }

     /**
      * Replaces any earlier callback, since only one is held.
      */
     fun setCallback(callback: CustomKeyboardCallback) {
        this.callback = callback
    }
    /** 切换数字模式 */
     fun toggleDigits() {
        // Only the first row becomes 0 to 9. The other twenty keys stay lower-case letters and
        // punctuation whatever uppercase holds. Callers outside the class can also switch this
        // layer.
        digitMode = !digitMode
        symbolMode = false
        val keys = if (digitMode) digitKeys else lowerKeys
        keyButtons.forEachIndexed { index, button -> button.text = keys[index] }
    }

}
