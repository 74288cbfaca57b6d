/*
 * Stores an untyped value under a Boolean preference key when invoked; a null or non-Boolean value
 * makes the cast throw.
 */
package com.velnelia.cgcore.util

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

private class DSUtilPutValueBoolean(
    val key: Preferences.Key<Boolean>,
    val value: Any?
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[key] = value as Boolean
    }
}
