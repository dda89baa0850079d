/*
 * Binds the keyboard layout inside editView: seventeen symbol keys, a clear key and a three-way
 * unit radio group. Key clicks report their index to whichever KeyboardCallback was last passed to
 * setCallback. Clicks that come before any setCallback are dropped, so an edit mode must register
 * first. The unit property follows the checked radio as 0, 1 or 2, and setUnit also sets it.
 * applyEditMode enables and restyles groups of keys for each EditMode.
 */
package app.radix.keyboard

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import com.brinodex.vds.launch.R
import com.brinodex.vds.widget.radixKeyboard.EditMode

internal class RadixKeyboardFrame(private val editView: View) {
    /**
     * The position in this array is both the index sent to onDigit and the index that picks the
     * key label from Decode.digits(). Reordering it changes what each key enters. Index 16 is the
     * dot key.
     */
    private val digitIds: IntArray = intArrayOf(
        R.id.radix_keyboard_txt0,
        R.id.radix_keyboard_txt1,
        R.id.radix_keyboard_txt2,
        R.id.radix_keyboard_txt3,
        R.id.radix_keyboard_txt4,
        R.id.radix_keyboard_txt5,
        R.id.radix_keyboard_txt6,
        R.id.radix_keyboard_txt7,
        R.id.radix_keyboard_txt8,
        R.id.radix_keyboard_txt9,
        R.id.radix_keyboard_txtA,
        R.id.radix_keyboard_txtB,
        R.id.radix_keyboard_txtC,
        R.id.radix_keyboard_txtD,
        R.id.radix_keyboard_txtE,
        R.id.radix_keyboard_txtF,
        R.id.radix_keyboard_dot
    )
    private val digitButtons = mutableListOf<Button>()
    /**
     * The A to F keys, which Baud mode turns off as a group.
     */
    private val hexButtons = listOf(
        editView.findViewById<Button>(R.id.radix_keyboard_txtA),
        editView.findViewById<Button>(R.id.radix_keyboard_txtB),
        editView.findViewById<Button>(R.id.radix_keyboard_txtC),
        editView.findViewById<Button>(R.id.radix_keyboard_txtD),
        editView.findViewById<Button>(R.id.radix_keyboard_txtE),
        editView.findViewById<Button>(R.id.radix_keyboard_txtF)
    )
    /**
     * The 0 to 9 keys, which Number mode turns back on after it disables every key.
     */
    private val decimalButtons = listOf(
        editView.findViewById<Button>(R.id.radix_keyboard_txt0),
        editView.findViewById<Button>(R.id.radix_keyboard_txt1),
        editView.findViewById<Button>(R.id.radix_keyboard_txt2),
        editView.findViewById<Button>(R.id.radix_keyboard_txt3),
        editView.findViewById<Button>(R.id.radix_keyboard_txt4),
        editView.findViewById<Button>(R.id.radix_keyboard_txt5),
        editView.findViewById<Button>(R.id.radix_keyboard_txt6),
        editView.findViewById<Button>(R.id.radix_keyboard_txt7),
        editView.findViewById<Button>(R.id.radix_keyboard_txt8),
        editView.findViewById<Button>(R.id.radix_keyboard_txt9)
    )
    private val clearButton = editView.findViewById<Button>(R.id.radix_keyboard_clearGo)
    private var callback: KeyboardCallback? = null
    private val dotButton = editView.findViewById<Button>(R.id.radix_keyboard_dot)
    /**
     * Maps unit codes 0, 1 and 2 to their radio ids. setUnit falls back to the kb radio for any
     * other code.
     */
    private val unitMap = mapOf(
        0 to R.id.radix_keyboard_unit_b,
        1 to R.id.radix_keyboard_unit_kb,
        2 to R.id.radix_keyboard_unit_Mb
    )
    private val unitRadios = mutableListOf<Button>()
    private val unitGroup: RadioGroup = editView.findViewById(R.id.radix_keyboard_unit)
    /**
     * Starts at 1 and changes only through the radio listener or setUnit.
     */
    var unit: Int = 1
        private set

    init {
        // i is captured separately for each key, so each listener reports its own index.
        for ((i, it) in digitIds.withIndex()) {
            val button = editView.findViewById<Button>(it)
            button.text = Decode.digits()[i]
            digitButtons.add(button)
            // callback is read at click time, so a later setCallback redirects every key without
            // rebinding listeners.
            button.setOnClickListener {
                callback?.onDigit(i)
            }
        }
        // unitRadios follows the map order: b, kb, Mb.
        for (it in unitMap.values) {
            val button = editView.findViewById<RadioButton>(it)
            unitRadios.add(button)
        }
        clearButton.setOnClickListener {
            callback?.onClear()
        }
        // A checked id outside the three units returns early and leaves unit unchanged.
        unitGroup.setOnCheckedChangeListener { _, checkedId ->
            unit = when (checkedId) {
                R.id.radix_keyboard_unit_Mb -> 2
                R.id.radix_keyboard_unit_b -> 0
                R.id.radix_keyboard_unit_kb -> 1
                else -> return@setOnCheckedChangeListener
            }
        }
    }

    fun commit() {
        callback?.onCommit()
    }

    fun setCallback(callback: KeyboardCallback) {
        this.callback = callback
    }

    /**
     * Example: setUnit(2) stores 2 and checks the Mb radio. A code missing from unitMap still gets
     * stored, but the kb radio is checked instead.
     */
    fun setUnit(newUnit: Int) {
        unit = newUnit
        unitGroup.check(unitMap[newUnit] ?: R.id.radix_keyboard_unit_kb)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun applyEditMode(editMode: EditMode) {
        when (editMode) {
            EditMode.Radix -> {
                digitButtons.forEach {
                    it.isEnabled = true
                    it.background = context.resources.getDrawable(R.drawable.common_btn_bg)
                }
                dotButton.isEnabled = false
                dotButton.background = context.resources.getDrawable(R.drawable.btn_enabled)
                unitRadios.forEach {
                    it.isEnabled = false
                    it.background = context.resources.getDrawable(R.drawable.btn_enabled)
                }
            }
            EditMode.Number -> {
                digitButtons.forEach {
                    it.isEnabled = false
                    it.background = context.resources.getDrawable(R.drawable.btn_enabled)
                }
                decimalButtons.forEach {
                    it.isEnabled = true
                    it.background = context.resources.getDrawable(R.drawable.common_btn_bg)
                }
                unitRadios.forEach {
                    it.isEnabled = false
                    it.background = context.resources.getDrawable(R.drawable.btn_enabled)
                }
            }
            EditMode.Baud -> {
                digitButtons.forEach {
                    it.isEnabled = true
                    it.background = context.resources.getDrawable(R.drawable.common_btn_bg)
                }
                unitRadios.forEach {
                    it.isEnabled = true
                    it.background = context.resources.getDrawable(R.drawable.common_radio_btn_bg)
                }
                hexButtons.forEach {
                    it.isEnabled = false
                    it.background = context.resources.getDrawable(R.drawable.btn_enabled)
                }
            }
            else -> {}
        }
    }

    /**
     * Read from editView on each use, for loading drawables.
     */
    private val context: Context
        get() = editView.context
}
