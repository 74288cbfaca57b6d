/*
 * Stores an untyped value under a String preference key when invoked; a null or non-String value
 * makes the cast throw.
 */
package com.velnelia.cgcore.util

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

private class DSUtilPutValueString(
    val key: Preferences.Key<String>,
    val value: Any?
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[key] = value as String
    }
}
