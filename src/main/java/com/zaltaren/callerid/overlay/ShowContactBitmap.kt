package com.zaltaren.callerid.overlay

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView

/**
 * Puts the bitmap on screen and hides the fallback, so only one of the two views is visible.
 * Leaves the contact photo visible and the fallback icon gone.
 */
fun showContactBitmap(
    imageView: ImageView,
    contactBitmap: Bitmap,
    fallbackView: ImageView
) {
    imageView.setImageBitmap(contactBitmap)
    imageView.visibility = View.VISIBLE
    fallbackView.visibility = View.GONE
}
