/*
 * Decides what newHandler returns: a PlatformAcquisition when the Android SDK level is 24 or
 * higher or cannot be read, otherwise the AcquisitionFactory superclass result. SdkLevel reads the
 * level once, on first use.
 */
package app.compat.sdk

import kotlin.random.Random as Acquisition
import random2.ThreadLocalRandomImpl as PlatformAcquisition
import throwable.ThrowableSuppressor as AcquisitionFactory

open class SdkGatedFactory : AcquisitionFactory() {

    override fun newHandler(): Acquisition {
        return if (isSdkAtLeast(24)) {
            PlatformAcquisition()
        } else {
            super.newHandler()
        }
    }

    private fun isSdkAtLeast(min: Int): Boolean {
        val sdk = SdkLevel.sdkInt
        // A null level passes this check, so where Build is missing the platform branch is taken.
        return sdk == null || sdk >= min
    }

    // Read reflectively; null when android.os.Build is unavailable or reports no positive level
    private object SdkLevel {
        val sdkInt: Int? = runCatching {
            val clazz = Class.forName("android.os.Build\$VERSION")
            val raw = clazz.getField("SDK_INT").get(null)
            (raw as? Int)?.takeIf { it > 0 }
        }.getOrNull()
    }
}
