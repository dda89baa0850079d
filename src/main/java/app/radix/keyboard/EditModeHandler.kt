/*
 * Base type for keyboard edit modes, each set up through activate().
 */
package app.radix.keyboard

internal abstract class EditModeHandler {
    abstract fun activate()
}
