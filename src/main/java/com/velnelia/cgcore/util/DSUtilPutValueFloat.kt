/*
 * Writes the held value under its Float key when invoked; a null, or a Double such as 1.0, fails
 * the cast.
 */
package com.velnelia.cgcore.util

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

private class DSUtilPutValueFloat(
    val key: Preferences.Key<Float>,
    val value: Any?
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[key] = value as Float
    }
}
