/*
 * Holds a scope's identity as parsed from its identification reply, plus its firmware text.
 * Equality, hash and toString all cover the same six fields, including the private raw reply.
 */
package com.brinodex.vds.launch.scope

class DeviceIdentity(
    val module: String = "",
    val sn: String = "",
    val version: String = "",
    val bandwidth: String = "",
    private val originResp: String = "",
    val firmware: String = "",
) {
    /** False when the version starts with "0.0." */
    val isFirmwareValid by lazy {
        // Computed once, on first access: a version of "0.0.5" is invalid and "1.0.0" is valid.
        !version.startsWith("0.0.")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceIdentity) return false

        if (module != other.module) return false
        if (sn != other.sn) return false
        if (version != other.version) return false
        if (bandwidth != other.bandwidth) return false
        if (originResp != other.originResp) return false
        if (firmware != other.firmware) return false

        return true
    }

    /**
     * Folds the same fields that equals compares with a multiplier of 31, so equal identities
     * always hash alike.
     */
    override fun hashCode(): Int {
        var result = module.hashCode()
        result = 31 * result + sn.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + bandwidth.hashCode()
        result = 31 * result + originResp.hashCode()
        result = 31 * result + firmware.hashCode()
        return result
    }

    override fun toString(): String {
        // The private raw reply is included here as well, so logging an identity shows the full
        // device response.
        return "DeviceIdentity(module=$module, sn=$sn, version=$version, bandwidth=$bandwidth, originResp=$originResp, firmware=$firmware)"
    }
}
