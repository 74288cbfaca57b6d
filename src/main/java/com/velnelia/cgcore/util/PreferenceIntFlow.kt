package com.velnelia.cgcore.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A Flow that emits integer values from a Preferences Flow.
 *
 * @param upstream The underlying Flow containing preferences data
 * @param key The preferences key to read from
 * @param defaultValue The default value to emit if the key doesn't exist
 */
class PreferenceIntFlow(
    private val upstream: Flow<Preferences>,
    private val key: Preferences.Key<Int>,
    private val defaultValue: Int
) : Flow<Int> {
    /**
     * Each collect subscribes to upstream anew and returns only when upstream completes or fails.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect { preferences: Preferences ->
            val value = preferences[key] ?: defaultValue
            // Emits for every snapshot, so unchanged values repeat, and emit suspends upstream
            // until the collector handles it.
            collector.emit(value)
        }
    }
}
