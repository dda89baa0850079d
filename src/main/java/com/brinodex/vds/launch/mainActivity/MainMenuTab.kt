/*
 * Base for a menu page that exposes its root view and reacts to being activated or deactivated.
 */
package com.brinodex.vds.launch.mainActivity

import android.view.View

abstract class MainMenuTab {
    abstract val view: View

    open fun setActive(active: Boolean) {}
}
