package com.zaltaren.callerid.overlay

import android.widget.FrameLayout
import android.widget.ImageView
import com.zaltaren.callerid.R

/**
 * Blue avatar background and icon for callers not treated as spam.
 */
internal fun CallerOverlayService.applySafeAvatarTheme(avatarFrame: FrameLayout, callerInitial: ImageView) {
    avatarFrame.setBackgroundResource(R.drawable.bg_avatar_blue)
    callerInitial.setImageResource(R.drawable.person_outline_blue)
}

/**
 * Red avatar background and icon for spam callers.
 */
internal fun CallerOverlayService.applySpamAvatarTheme(avatarFrame: FrameLayout, callerInitial: ImageView) {
    avatarFrame.setBackgroundResource(R.drawable.bg_avatar_red)
    callerInitial.setImageResource(R.drawable.person_outline_red)
}
