package com.zaltaren.callerid.overlay

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView

/**
 * Same swap as showContactBitmap: image visible, fallback gone, never both shown.
 * Afterwards only the bitmap shows; the fallback view is collapsed.
 */
fun showBitmap(imageView: ImageView, bitmap: Bitmap, fallbackView: ImageView) {
    imageView.setImageBitmap(bitmap)
    imageView.visibility = View.VISIBLE
    fallbackView.visibility = View.GONE
}
