/*
 * Lets an owner hear when a dialog is shown, hidden or dismissed.
 */
package app.dialog

interface DialogCallback {
    fun onShow()
    fun onHide()
    fun onDismissed()
}
