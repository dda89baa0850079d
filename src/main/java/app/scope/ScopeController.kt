/*
 * Merges ScopeSource and ScopeDevice into one type, which createController returns.
 */
package app.scope

import com.brinodex.instr.scope.ScopeDevice

interface ScopeController : ScopeSource, ScopeDevice
