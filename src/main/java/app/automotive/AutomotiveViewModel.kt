package app.automotive

import androidx.lifecycle.ViewModel
import callback.EventCallback
import com.brinodex.vds.launch.automotive.Alternative
import com.brinodex.vds.launch.automotive.AutoOscConfig
import app.automotive.net.ScopeConfigApplier

class AutomotiveViewModel : ViewModel() {
    private val repository = ScopeConfigApplier.instance

    fun selectAlternative(alternative: Alternative) {
        repository.applyAlternative(alternative)
    }

    /**
     * One translated name per group, in catalog order.
     */
    fun getGroupNames(): List<String> {
        return catalog.groups
            .map {
                translator(it.groupId)
            }
    }

    /**
     * Read from the repository on every access, so callers see its current source.
     */
    val catalog: AutoOscConfig
        get() = repository.launchSource
    val translator: EventCallback<String, String>
        get() = repository.launchTable
}
