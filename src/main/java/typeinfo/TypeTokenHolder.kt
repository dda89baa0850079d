package typeinfo

import kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor

/**
 * 提供获取泛型 [CallableDescriptor.UserDataKey] 对象的方法
 */
object TypeTokenHolder {
    /**
     * One anonymous instance, created once and returned on every call.
     */
    private val typeToken = object : CallableDescriptor.UserDataKey<Any> {}

    /** 获取泛型 [Any] 的 [CallableDescriptor.UserDataKey] 对象*/
    @JvmStatic
    fun getTypeToken(): CallableDescriptor.UserDataKey<Any> = typeToken
}
