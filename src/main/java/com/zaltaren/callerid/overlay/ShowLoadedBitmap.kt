/*
 * Sets the bitmap and shows the image view while collapsing the fallback, so only one of the two
 * is visible.
 */
package com.zaltaren.callerid.overlay

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView

fun showLoadedBitmap(
    imageView: ImageView,
    bitmap: Bitmap,
    fallbackView: ImageView
) {
    imageView.setImageBitmap(bitmap)
    imageView.visibility = View.VISIBLE
    fallbackView.visibility = View.GONE
}
