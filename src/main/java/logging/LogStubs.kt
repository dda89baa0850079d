/*
 * Offers an inline call that ignores its message and target.
 */
package logging

/**
 * 空的操作
 */
public object LogStubs{
    @Suppress("NOTHING_TO_INLINE")
    public inline fun noOp(message : Any? , target : Any?){
        return
    }
}
