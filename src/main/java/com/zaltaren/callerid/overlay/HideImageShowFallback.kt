/*
 * Hides the image from layout entirely and shows the fallback view instead.
 */
package com.zaltaren.callerid.overlay

import android.view.View
import android.widget.ImageView

private fun hideImageShowFallback(imageView: ImageView, fallbackView: ImageView) {
    imageView.visibility = View.GONE
    fallbackView.visibility = View.VISIBLE
}
