package com.zaltaren.callerid.screens.lookup

import android.content.Context

/**
 * Reads the count that saveCredits and the repository write; 5 until anything is stored.
 */
fun getCredits(context: Context): Int =
    context.getSharedPreferences("user_credits_prefs", Context.MODE_PRIVATE)
        .getInt("credits_count", 5)
