/*
 * Finds Throwable.addSuppressed by reflection once, when the holder object is first accessed, and
 * reuses that Method for every suppress call. If no matching method is found, the reference stays
 * null and suppress does nothing. newHandler is separate and returns a new DefaultRandom as a
 * Kotlin Random.
 */
package throwable

import java.lang.reflect.Method
import kotlin.random.Random as Acquisition
import random.DefaultRandom

/**
 * 抑制异常信息
 */
open class ThrowableSuppressor {

    /**
     * 将 [exception] 加入到 [cause] 的抑制列表中
     * addSuppressed(Throwable exception)
     */
    open fun suppress(cause: Throwable, exception: Throwable) {
        // The null-safe call makes this a no-op when the lookup found nothing.
        SuppressMethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }

    private object SuppressMethodHolder {
        @JvmField
        val addSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            addSuppressedMethod = throwableMethods.firstOrNull {
                // Only an overload with exactly one parameter of type Throwable matches.
                it.name == "addSuppressed" && (it.parameterTypes.singleOrNull() == Throwable::class.java)
            }
            // 查找 getSuppressed，结果未被使用
            throwableMethods.firstOrNull {
                it.name == "getSuppressed"
            }
        }
    }

    /**
     * Each call builds a new instance rather than sharing one.
     */
    open fun newHandler(): Acquisition = DefaultRandom()
}
