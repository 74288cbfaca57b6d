package com.velnelia.cgcore.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A Flow that emits string values from a Preferences Flow.
 *
 * @param upstream The underlying Flow containing preferences data
 * @param key The preferences key to read from
 * @param defaultValue The default value to emit if the key doesn't exist
 */
class PreferenceStringFlow(
    private val upstream: Flow<Preferences>,
    private val key: Preferences.Key<String>,
    private val defaultValue: String
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // A snapshot without the key yields defaultValue, so an absent key and a stored value
        // equal to it look identical downstream.
        upstream.collect { preferences: Preferences ->
            val value = preferences[key] ?: defaultValue
            // One emission per upstream snapshot, even when this key did not change.
            collector.emit(value)
        }
    }
}
