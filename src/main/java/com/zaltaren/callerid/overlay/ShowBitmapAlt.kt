/*
 * Shows a loaded bitmap in the image view and removes the fallback from layout.
 */
package com.zaltaren.callerid.overlay

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView

private fun showBitmapAlt(imageView: ImageView, bitmap: Bitmap, fallbackView: ImageView) {
    imageView.setImageBitmap(bitmap)
    imageView.visibility = View.VISIBLE
    fallbackView.visibility = View.GONE
}
