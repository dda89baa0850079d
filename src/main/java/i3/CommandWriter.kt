package i3

import r2.Transform

/**
 * Host-to-device commands. Every call only queues; the queue's worker thread talks to the device.
 */
interface CommandWriter {
    fun write(cmd: String, vararg params: Any?)

    fun send(cmd: String)

    fun sendQuery(cmd: String, onReply: (String) -> Unit)

    fun writeWithProgress(cmd: String, progressCmd: String, onProgress: (Int) -> Unit, onFinish: (Transform<String, String>) -> Unit)

    fun loadFileWithProgress(filepath: String, progressQuery: String, onProgress: (Int) -> Unit, onFinish: (Transform<String, String>) -> Unit)
}
