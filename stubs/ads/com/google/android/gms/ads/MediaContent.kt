// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls, answering
// every load on the main thread with a plain placeholder ad.
package com.google.android.gms.ads

import android.graphics.drawable.Drawable

/** A native ad's media: the stand-in holds a still image only. */
class MediaContent(val mainImage: Drawable?)
