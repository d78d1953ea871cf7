/*
 * Hides the image view and shows the fallback, the reverse of showing a loaded bitmap.
 */
package com.zaltaren.callerid.overlay

import android.view.View
import android.widget.ImageView

fun showFallbackImage(imageView: ImageView, fallbackView: ImageView) {
    imageView.visibility = View.GONE
    fallbackView.visibility = View.VISIBLE
}
