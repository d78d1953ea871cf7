/*
 * Gathers the ad unit id strings, grouped by ad format and then by placement, along with numeric
 * tuning limits in Config. Every entry is a compile-time constant string or number. Nested objects
 * give call sites names such as AdIds.Banner.PROFILE.
 */
package com.zaltaren.callerid.screens.ads

object AdIds {
    /**
     * Each nested object holds the ids for one ad format, and each constant names one placement.
     */
    object AppOpen {
        const val MAIN_APP_OPEN = "ca-app-pub-0000000000000000/0000000001"
    }

    object Banner {
        const val PROFILE = "ca-app-pub-0000000000000000/0000000002"
        const val CALL_LOG = "ca-app-pub-0000000000000000/0000000003"
        const val CALL_HISTORY = "ca-app-pub-0000000000000000/0000000004"
        const val LOOKUP = "ca-app-pub-0000000000000000/0000000005"
        const val CONTACT_CARD = "ca-app-pub-0000000000000000/0000000006"
        const val CONTACT = "ca-app-pub-0000000000000000/0000000007"
    }

    /**
     * The COMPACT and MEDIUM prefixes pair with the NativeAdTemplate entries of those names.
     */
    object Native {
        const val COMPACT_CONTACT = "ca-app-pub-0000000000000000/0000000008"
        const val COMPACT_CALL_LOG = "ca-app-pub-0000000000000000/0000000009"
        const val MEDIUM_LOOKUP = "ca-app-pub-0000000000000000/0000000010"
        const val COMPACT_CALL_HISTORY = "ca-app-pub-0000000000000000/0000000011"
        const val MEDIUM_CALL_HISTORY = "ca-app-pub-0000000000000000/0000000012"
        const val MEDIUM_CALL_LOG = "ca-app-pub-0000000000000000/0000000013"
    }

    object Interstitial {
        const val DIALER_CLOSE = "ca-app-pub-0000000000000000/0000000014"
        const val CALL_LOG_TO_CARD = "ca-app-pub-0000000000000000/0000000015"
        const val LOOKUP_SUCCESS = "ca-app-pub-0000000000000000/0000000016"
    }

    object Rewarded {
        const val BONUS_CREDITS = "ca-app-pub-0000000000000000/0000000017"
        const val PREMIUM_FEATURE = "ca-app-pub-0000000000000000/0000000018"
    }

    /**
     * Numeric limits are kept apart from the id strings.
     */
    object Config {
        const val APP_OPEN_INTERVAL = 5
        const val MAX_INTERSTITIAL_PER_SESSION = 5
        /**
         * The value is in milliseconds, so 30_000L is 30 seconds, and the L suffix makes it a
         * Long.
         */
        const val INTERSTITIAL_COOLDOWN_MS = 30_000L
        const val NATIVE_PRELOAD_COUNT = 2
        const val MAX_CACHED_NATIVE_ADS = 4
        const val COMPACT_NATIVE_FIRST_INDEX = 3
        const val COMPACT_NATIVE_INTERVAL = 6
    }
}
