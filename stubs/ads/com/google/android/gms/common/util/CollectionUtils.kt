// Stand-in for Google Play services' CollectionUtils (not the real library): the list factory
// NavGraph imports.
package com.google.android.gms.common.util

object CollectionUtils {
    /** A read-only list of the given elements, in order. */
    @JvmStatic
    fun <T> listOf(vararg elements: T): List<T> = elements.toList()
}
