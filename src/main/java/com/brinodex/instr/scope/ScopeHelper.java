/*
 * Empty final class; declares no members and holds no state.
 */
package com.brinodex.instr.scope;

public final class ScopeHelper {
}
