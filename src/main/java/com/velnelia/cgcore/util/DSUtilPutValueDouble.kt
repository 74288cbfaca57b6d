/*
 * Stores an untyped value under a Double preference key when invoked; a null or non-Double value,
 * even an Int, throws.
 */
package com.velnelia.cgcore.util

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

private class DSUtilPutValueDouble(
    val key: Preferences.Key<Double>,
    val value: Any?
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[key] = value as Double
    }
}
