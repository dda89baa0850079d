/*
 * Wraps an IllegalAccessException, keeping it as the cause.
 */
package app.error

class AccessWrapperException(ae: IllegalAccessException) : Exception(ae)
