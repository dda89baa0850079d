/*
 * Four reference refresh kinds: Init, Display, Save and FactorySet.
 */
package com.brinodex.plugin.reference

enum class ReferenceRefreshType {
    Init, Display, Save, FactorySet
}
