package app.radix.keyboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import app.dialog.BaseDialogFragment
import com.brinodex.vds.launch.R
import com.brinodex.vds.widget.radixKeyboard.EditMode

/**
 * Keyboard dialog for hex, decimal and baud values: the keys edit its field through the edit mode
 * named by the data, and OK hands the text to the data's committer and closes the dialog.
 */
class RadixKeyboardFragment : BaseDialogFragment(R.layout.radix_keyboard_view) {
    private var data = RadixKeyboardData()

    internal fun setData(data: RadixKeyboardData) {
        this.data = data
    }

    override fun onViewReady(view: View, sis: Bundle?, inflater: LayoutInflater) {
        val frame = RadixKeyboardFrame(view)
        val editText = view.findViewById<EditText>(R.id.radix_keyboard_edit)
        requireContext().disableSoftInput(editText)
        frame.applyEditMode(data.editMode)
        when (data.editMode) {
            EditMode.Radix -> SpacedHexEditMode(frame, data, editText)
            EditMode.Number -> PlainTextEditMode(frame, data, editText)
            EditMode.Baud -> UnitNumberEditMode(frame, data, editText)
        }.activate()
        view.findViewById<View>(R.id.radix_keyboard_ok).setOnClickListener {
            frame.commit()
            dismiss()
        }
    }
}
