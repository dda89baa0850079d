/*
 * Exposes the ScopeConfigApplier singleton's catalog and translator, re-reading both from it on
 * each access, and forwards a chosen alternative to it.
 */
package app.automotive

import androidx.lifecycle.ViewModel
import com.brinodex.vds.launch.automotive.Alternative
import com.brinodex.vds.launch.automotive.AutoOscConfig
import app.automotive.net.ScopeConfigApplier

class AutomotiveViewModel : ViewModel() {
    private val repository = ScopeConfigApplier.getInstance()

    fun selectAlternative(alternative: Alternative) {
        repository.applyAlternative(alternative)
    }

    fun getGroupNames(): List<String> {
        return catalog.groups
            .map {
                translator(it.id)
            }
    }

    val catalog: AutoOscConfig
        get() = repository.getLaunchSource()
    val translator: (String) -> String
        get() = repository.getLaunchTable()
}
