package com.brinodex.vds.domain.cmd

/**
 * A reply or setting the command formatter could not map.
 */
data class ScopeCommandError(val message: String)
