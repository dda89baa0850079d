/*
 * Keeps the system soft keyboard from appearing for an EditText, so input comes only from the
 * app's own keys.
 */
package app.radix.keyboard

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.widget.EditText

@SuppressLint("ObsoleteSdkInt")
fun Context.disableSoftInput(editText: EditText) {
    // On API 10 and lower, clearing the input type does this. Newer levels call
    // setShowSoftInputOnFocus(false) by reflection, and any failure of that lookup or call is
    // ignored.
    if (Build.VERSION.SDK_INT <= 10) {
        editText.inputType = 0
    } else {
        try {
            val method = EditText::class.java.getMethod(
                "setShowSoftInputOnFocus", Boolean::class.javaPrimitiveType
            )
            method.isAccessible = true
            method.invoke(editText, false)
        } catch (e: Exception) {

        }
    }
}
