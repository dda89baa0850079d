/*
 * A screen region, in raw coordinates, where outside touches don't close a dialog.
 */
package app.dialog

interface TouchArea {
    fun contains(x: Float, y: Float): Boolean
}
