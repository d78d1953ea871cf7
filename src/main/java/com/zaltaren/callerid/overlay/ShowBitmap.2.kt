package com.zaltaren.callerid.overlay

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView

/**
 * Afterwards only the bitmap shows; the fallback view is collapsed.
 */
private fun showBitmap(imageView: ImageView, bitmap: Bitmap, fallbackView: ImageView) {
    imageView.setImageBitmap(bitmap)
    imageView.visibility = View.VISIBLE
    fallbackView.visibility = View.GONE
}
