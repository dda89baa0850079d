package app.io

import java.io.Closeable

// Closes the resource; a failure while closing is attached to the original cause instead of replacing it.
fun closeFinally(closeable: Closeable?, cause: Throwable?) = when {
    // A null resource is ignored.
    closeable == null -> {
    }
    // With no earlier failure, a close exception reaches the caller.
    cause == null -> closeable.close()
    else -> try {
        closeable.close()
    } catch (closeException: Throwable) {
        cause.addSuppressed(closeException)
    }
}
