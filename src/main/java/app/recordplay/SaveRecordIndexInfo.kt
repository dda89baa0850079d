/*
 * Describes one record file: its base name, folder path, modification time text and full path.
 */
package app.recordplay

data class SaveRecordIndexInfo(
    val name: String="",
    val directoryPath: String = "",
    val time: String="",
    val filePath:String="",

    )
