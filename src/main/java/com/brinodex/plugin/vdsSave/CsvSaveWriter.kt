/*
 * Writes a CSV table that lists info key/value pairs, one pair per row, beside the data rows.
 * setInfoMap loads the pairs, writeHeader writes the column titles, and writeRows adds one line
 * per string and then syncs to disk. Creating the writer overwrites the file instead of appending
 * to it.
 */
package com.brinodex.plugin.vdsSave

import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

class CsvSaveWriter(file: File) {
    private val fileStream = FileOutputStream(file.apply {
        if (!exists()) createNewFile()
    })
    private val writer = OutputStreamWriter(fileStream, Charsets.UTF_8).buffered()
    private var pairs = listOf<Pair<String, String>>()
    private var rowIndex = 0

    // Next "key,value" info cells, or two empty cells once all info pairs are written
    private fun nextPair() = if (rowIndex < pairs.size) {
        val (key, value) = pairs[rowIndex]
        "$key,$value"
    } else {
        ","
    }.apply {
        rowIndex++
    }

    fun close() {
        writer.flush()
        writer.close()
        fileStream.close()
    }

    fun writeRows(map: List<String>) {
        map.forEach {
            val headerRows = nextPair()
            // With pairs [Source to CH1] and rows a and b, the lines are "Source,CH1,,a," and then
            // ",,,b,". rowIndex is kept between calls, so a later batch picks up the info column
            // where the last one stopped.
            writer.write("$headerRows,,$it,")
            writer.newLine()
        }
        writer.flush()
        fileStream.fd.sync()
    }

    fun writeHeader() {
        writer.write("ProID,Info,,time,Value,")
        writer.newLine()
    }

    fun setInfoMap(saveInfoMap: Map<String, String>) {
        pairs = saveInfoMap.toList()
        rowIndex = 0
    }
}
