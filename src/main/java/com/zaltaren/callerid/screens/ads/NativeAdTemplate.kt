/*
 * Lists five native ad templates, from COMPACT first to FULL_FEED last.
 */
package com.zaltaren.callerid.screens.ads

enum class NativeAdTemplate {
    COMPACT,
    SMALL,
    MEDIUM,
    LARGE,
    FULL_FEED,
}
