package com.velnelia.cgcore.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A Flow that emits float values from a Preferences Flow.
 *
 * @param upstream The underlying Flow containing preferences data
 * @param key The preferences key to read from
 * @param defaultValue The default value to emit if the key doesn't exist
 */
class PreferenceFloatFlow(
    private val upstream: Flow<Preferences>,
    private val key: Preferences.Key<Float>,
    private val defaultValue: Float
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        upstream.collect { preferences: Preferences ->
            val value = preferences[key] ?: defaultValue
            // Emit suspends upstream collection until the collector accepts the value, and every
            // snapshot emits, so unchanged values repeat.
            collector.emit(value)
        }
    }
}
