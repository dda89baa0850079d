package com.brinodex.vds.launch.userset

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.brinodex.vds.launch.R
import com.brinodex.util.NumberUtils
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.userset.vm.UserDepth
import com.brinodex.vds.launch.userset.vm.UserDepthViewModel

class DepthView(context: Context, private val storeOwner: ViewModelStoreOwner) : MainMenuTab() {
    private val viewModelProvider by lazy { ViewModelProvider(storeOwner) }
    private val depthVm = viewModelProvider.get(UserDepthViewModel::class.java)

    private val rootLayout = FrameLayout(context)
    override val view: View = LayoutInflater.from(context).inflate(R.layout.main_menu_userset_depth, rootLayout)
    private var depthGroup: RadioGroup = view.findViewById(R.id.main_menu_userset_depth)

    private val depthIdsByValue = mapOf(
            UserDepth.Auto to R.id.main_menu_userset_depth_auto,
            UserDepth.L10M to R.id.main_menu_userset_depth_10m,
            UserDepth.L1M to R.id.main_menu_userset_depth_1m,
            UserDepth.L100K to R.id.main_menu_userset_depth_100k,
            UserDepth.L10K to R.id.main_menu_userset_depth_10k
    )

    init {
        depthGroup.setOnCheckedChangeListener { _, checkId ->
            val userDepth = NumberUtils.findKeyByValue(depthIdsByValue, checkId)
            depthVm.depthField.set(userDepth)
        }
    }


    override fun setActive(active: Boolean) {
        if (active) {
            // The stored depth is reloaded before the radio is synced. check() fires the listener
            // above, which writes the same value back.
            depthVm.refreshDepthSelection()
            val id = depthIdsByValue[depthVm.depthField.get()]
            // If the stored depth has no radio button, the current check is left as it is.
            if (id != null) depthGroup.check(id)
        }
    }
}
