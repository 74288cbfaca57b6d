/*
 * Writes the held value under its Long key when invoked; a null, or an Int such as 5, fails the
 * cast.
 */
package com.velnelia.cgcore.util

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

private class DSUtilPutValueLong(
    val key: Preferences.Key<Long>,
    val value: Any?
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[key] = value as Long
    }
}
