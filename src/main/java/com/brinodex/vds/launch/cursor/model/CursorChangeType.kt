/*
 * Kinds of cursor change passed to cursor listeners; only Switch is handled apart from the rest.
 */
package com.brinodex.vds.launch.cursor.model

enum class CursorChangeType {
    Switch,
    LocalData,
    Type,
    SelectedLine,
    PressState,
    ReloadData,
}
