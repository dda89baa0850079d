/*
 * Index row for one save set: its name, the folder path and a formatted modification time.
 */
package app.brabera

data class SaveSetIndexInfo(
    val name: String = "",
    val path: String = "",
    val time:String = ""
)
