package com.brinodex.vds.launch.graph

import android.view.ViewTreeObserver

// Unregisters itself on the first pre-draw pass and then runs the callback.
internal class RedrawPreDrawListener(
    private val _viewTreeObserver: ViewTreeObserver,
    private val onPreDraw: () -> Unit
) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        // removeOnPreDrawListener throws on an observer that is no longer alive. Returning true
        // lets the draw go ahead.
        if (_viewTreeObserver.isAlive) {
            _viewTreeObserver.removeOnPreDrawListener(this)
        }

        onPreDraw.invoke()
        return true
    }
}
