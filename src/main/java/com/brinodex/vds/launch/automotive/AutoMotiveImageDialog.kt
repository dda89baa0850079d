/*
 * Modal dialog that shows a single bitmap and sizes itself from the x580 and y580 dimension
 * resources.
 */
package com.brinodex.vds.launch.automotive

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.dialog.BaseDialogFragment
import com.brinodex.vds.launch.R

class AutoMotiveImageDialog : BaseDialogFragment(R.layout.dialog_auto_motive_image) {

    private lateinit var imageView: ImageView

    private lateinit var bitmap: Bitmap

    init {
        isModal = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageView = view.findViewById(R.id.dialog_auto_motive_image)

        // setBitmap must be called before the view is created, or reading the uninitialized
        // lateinit bitmap throws.
        imageView.setImageBitmap(bitmap)
        width = view.context.resources.getDimension(R.dimen.x580).toInt()
        height = view.context.resources.getDimension(R.dimen.y580).toInt()

    }

    fun setBitmap(bitmap: Bitmap){
        this.bitmap = bitmap
    }

}
