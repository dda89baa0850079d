/*
 * Builds a thread that runs block, applies only the options that differ from their defaults, and
 * starts it unless start is false.
 */
package app.thread

object ThreadUtils {

    fun startThread(
            start: Boolean = true,
            daemon: Boolean = false,
            loader: ClassLoader? = null,
            name: String? = null,
            priority: Int = -1,
            block: () -> Unit,
    ): Thread {
        val thread = object : Thread() {
            override fun run() {
                block()
            }
        }

        if (daemon) thread.isDaemon = true
        // Priority is set only when positive, so the default of -1 keeps the thread's inherited
        // priority.
        if (priority > 0) thread.priority = priority
        if (name != null) thread.name = name
        if (loader != null) thread.contextClassLoader = loader
        if (start) thread.start()

        return thread
    }
}
