/*
 * Maps a name to one of ten fixed color pairs by hashing its characters, so equal names get equal
 * colors.
 */
package com.zaltaren.callerid.screens.contactsscreens

import androidx.compose.ui.graphics.Color

fun getColorForName(name: String): Pair<Color, Color> {
    val colors = listOf(
        Pair(Color(0xFFFF6B6B), Color(0xFFFFD4D4)),
        Pair(Color(0xFF4ECDC4), Color(0xFFD4F5F2)),
        Pair(Color(0xFF45B7D1), Color(0xFFD4EEF5)),
        Pair(Color(0xFF96CEB4), Color(0xFFE8F5EE)),
        Pair(Color(0xFFFFEAA7), Color(0xFFFFF8D4)),
        Pair(Color(0xFFDDA0DD), Color(0xFFF5E8F5)),
        Pair(Color(0xFFFF8A5C), Color(0xFFFFE8D4)),
        Pair(Color(0xFFA29BFE), Color(0xFFE8E6FE)),
        Pair(Color(0xFFFD79A8), Color(0xFFFFE8F0)),
        Pair(Color(0xFF00CEC9), Color(0xFFD4F5F5))
    )

    // Equals acc*31 + code, wrapping on overflow: "AB" gives 65*31+66 = 2081, index 2081 % 10 = 1.
    val hash = name.fold(0) { acc, char ->
        (char.code + (acc shl 5) - acc)
    }

    return colors[kotlin.math.abs(hash) % colors.size]
}
