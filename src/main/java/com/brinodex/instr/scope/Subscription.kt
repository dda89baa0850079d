package com.brinodex.instr.scope

/**
 * Handle returned by the open* subscriptions; notifyChanged ends the subscription.
 */
typealias Subscription = ScopeCallback
