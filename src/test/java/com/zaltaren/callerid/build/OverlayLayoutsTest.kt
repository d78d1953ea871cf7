/*
 * Inflates each layout used by CallerOverlayService and the native ad slot, checks the root's
 * type, then checks that every listed id resolves to a view of the expected class. assertViews
 * does the work for all three tests. A missing id yields null, which isInstance rejects, so a
 * missing view and a wrong type fail the same way, with the id and the found class in the message.
 */
package com.zaltaren.callerid.build

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.ads.nativead.AdChoicesView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import com.zaltaren.callerid.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Every view CallerOverlayService looks up is in its layout, under R.java's id, with the type it casts to. */
@RunWith(RobolectricTestRunner::class)
class OverlayLayoutsTest {
    private fun assertViews(layout: Int, rootType: Class<*>, views: Map<Int, Class<*>>) {
        // Inflated without a parent, so the root is the layout's own top view.
        val root = LayoutInflater.from(ApplicationProvider.getApplicationContext()).inflate(layout, null)
        assertTrue("root is ${root.javaClass.name}", rootType.isInstance(root))
        for ((id, type) in views) {
            val view: View? = root.findViewById(id)
            // isInstance also accepts subclasses, so a view may be a more specific type than the
            // one listed.
            assertTrue("id $id is ${view?.javaClass?.name}, wants ${type.name}", type.isInstance(view))
        }
    }

    @Test
    fun overlayCaller() = assertViews(R.layout.overlay_caller, View::class.java, mapOf(
        R.id.headerLayout to LinearLayout::class.java, R.id.callerName to TextView::class.java,
        R.id.numberText to TextView::class.java, R.id.countryText to TextView::class.java,
        R.id.lastCallText to TextView::class.java, R.id.callerInitial to ImageView::class.java,
        R.id.avatarFrame to CardView::class.java, R.id.callerImage to ImageView::class.java,
        R.id.btnViewProfile to Button::class.java, R.id.closeBtn to View::class.java,
        R.id.callAction to View::class.java, R.id.smsAction to View::class.java,
        R.id.blockAction to View::class.java, R.id.whatsappAction to View::class.java,
        R.id.bannerAdContainer to FrameLayout::class.java, R.id.nativeAdContainer to FrameLayout::class.java,
    ))

    @Test
    fun overlayCallerCompact() = assertViews(R.layout.overlay_caller_compact, View::class.java, mapOf(
        R.id.compactHeader to RelativeLayout::class.java, R.id.compactAvatarFrame to FrameLayout::class.java,
        R.id.compactCallerImage to ImageView::class.java, R.id.compactCallerInitial to ImageView::class.java,
        R.id.compactCallerName to TextView::class.java, R.id.compactNumber to TextView::class.java,
        R.id.compactCloseBtn to TextView::class.java,
    ))

    @Test
    fun nativeAdLayout() = assertViews(R.layout.native_ad_layout, NativeAdView::class.java, mapOf(
        R.id.ad_media to MediaView::class.java, R.id.ad_headline to TextView::class.java,
        R.id.ad_body to TextView::class.java, R.id.ad_icon to ImageView::class.java,
        R.id.ad_call_to_action to Button::class.java, R.id.ad_choices to AdChoicesView::class.java,
    ))
}
