package typeinfo

import kotlin.reflect.jvm.internal.impl.descriptors.a_2

/**
 * 提供获取泛型 [a_2.a_3] 对象的方法
 */
object TypeTokenHolder {
    /**
     * One anonymous instance, created once and returned on every call.
     */
    private val typeToken = object : a_2.a_3<Any> {}

    /** 获取泛型 [Any] 的 [a_2.a_3] 对象*/
    @JvmStatic
    fun getTypeToken(): a_2.a_3<Any> = typeToken
}
