/*
 * Shared ScopeCallback2 that keeps every default method, so each call does nothing.
 */
package com.brinodex.instr.scope

val EMPTY: ScopeCallback2 = object : ScopeCallback2 {}
