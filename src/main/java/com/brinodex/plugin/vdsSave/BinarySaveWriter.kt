/*
 * Appends a binary save record to a file: setSaveInfo keeps a SaveInfo's serialized bytes and type
 * code, writeHeader and writePayload emit them, and writeRaw appends later data and forces it to
 * disk. Call setSaveInfo first, or the type code is 0 and the payload empty.
 */
package com.brinodex.plugin.vdsSave

import app.bytes.ByteConverter
import com.brinodex.instr.InstrContextLog
import com.brinodex.plugin.header
import java.io.File
import java.io.FileOutputStream

class BinarySaveWriter(file: File) {
    /**
     * Append mode means each writer adds to whatever the file already holds; a missing file is
     * first created together with its parent folders.
     */
    private val stream = FileOutputStream(file.apply {
        if (!exists()) {
            InstrContextLog.Trg.logd("createNewFile:${path}")
            File(parent).mkdirs()
            createNewFile()
        }
    }, true)

    private var typeCode: Byte = 0
    private var payload = byteArrayOf()

    fun close() {
        stream.flush()
        stream.close()
    }

    fun writePayload() {
        val lenBytes = ByteConverter.getInstance().encodeInt(payload.size)
        stream.write(lenBytes)
        stream.write(payload)
    }

    fun writeRaw(dataByte: ByteArray) {
        stream.write(dataByte)
        stream.flush()
        stream.fd.sync()
    }

    fun writeHeader() {
        stream.write(header) //header
        // Adds the three fixed bytes and then the one type code byte.
        stream.write(FILE_HEADER + typeCode)
    }

    fun setSaveInfo(saveInfo: SaveInfo) {
        payload = saveInfo.serialize()
        typeCode = saveInfo.typeCode.toByte()
    }

    companion object {
        private val FILE_HEADER = byteArrayOf(0x01, 0x00, 0x00)
    }
}
