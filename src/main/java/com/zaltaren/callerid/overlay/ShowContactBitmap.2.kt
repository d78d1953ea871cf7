package com.zaltaren.callerid.overlay

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView

/**
 * Leaves the contact photo visible and the fallback icon gone.
 */
private fun showContactBitmap(imageView: ImageView, contactBitmap: Bitmap, fallbackView: ImageView) {
    imageView.setImageBitmap(contactBitmap)
    imageView.visibility = View.VISIBLE
    fallbackView.visibility = View.GONE
}
