/*
 * Wraps each CommandWriter call in a BaseTask named after the command and adds it to the TaskSink;
 * the task body uses the Storage it is run with. The progress variants send the command or file,
 * poll, and then give onFinish a query function bound to that same Storage.
 */
package i3

import r2.Transform
import s2.BaseTask
import s2.Storage
import s2.TaskSink
import java.io.File
import java.nio.ByteBuffer

/**
 * Turns each call into a task on the queue. Plain commands go out through Storage.deleteFile,
 * queries through Storage.resolvePath; progress is polled every 500 ms until it reaches 100.
 */
open class BaseLogger(private val queue: TaskSink) : CommandWriter {

    private fun submit(name: String, run: (Storage) -> Unit) = queue.add(object : BaseTask(name) {
        override fun execute(storage: Storage) = run(storage)
    })

    open fun log(cmd: String, vararg params: Any?) {
        val text = String.format(cmd, *params)
        submit(text) { it.deleteFile(text) }
    }

    override fun write(cmd: String, vararg params: Any?) = log(cmd, *params)

    /**
     * Passing cmd as the argument of "%s" keeps any percent sign in it from being read as a format
     * specifier.
     */
    override fun send(cmd: String) = log("%s", cmd)

    override fun sendQuery(cmd: String, onReply: (String) -> Unit) = submit(cmd) { onReply(it.resolvePath(cmd)) }

    private fun pollProgress(storage: Storage, progressCmd: String, onProgress: (Int) -> Unit, onFinish: (Transform<String, String>) -> Unit) {
        var progress = 0
        while (progress < 100) {
            Thread.sleep(500)
            // A reply such as " 40" trims to 40; a reply that is not a number keeps the last
            // progress, so the loop ends once a reading is 100 or more.
            progress = storage.resolvePath(progressCmd).trim().toIntOrNull() ?: progress
            onProgress(progress)
        }
        onFinish(Transform { storage.resolvePath(it) })
    }

    override fun writeWithProgress(cmd: String, progressCmd: String, onProgress: (Int) -> Unit, onFinish: (Transform<String, String>) -> Unit) =
        submit(cmd) {
            it.deleteFile(cmd)
            pollProgress(it, progressCmd, onProgress, onFinish)
        }

    override fun loadFileWithProgress(filepath: String, progressQuery: String, onProgress: (Int) -> Unit, onFinish: (Transform<String, String>) -> Unit) =
        submit(filepath) {
            val data = File(filepath).readBytes()
            it.write(ByteBuffer.wrap(data), data.size.toLong())
            pollProgress(it, progressQuery, onProgress, onFinish)
        }
}
