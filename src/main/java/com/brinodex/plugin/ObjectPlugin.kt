/*
 * Plugin base with Any as its type argument, leaving applyConfig and serializeConfig abstract.
 */
package com.brinodex.plugin

abstract class ObjectPlugin : BasePlugin<Any>()
