package com.velnelia.cgcore.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A Flow that emits boolean values from a Preferences Flow.
 *
 * @param upstream The underlying Flow containing preferences data
 * @param key The preferences key to read from
 * @param defaultValue The default value to emit if the key doesn't exist
 */
class PreferenceBooleanFlow(
    private val upstream: Flow<Preferences>,
    private val key: Preferences.Key<Boolean>,
    private val defaultValue: Boolean
) : Flow<Boolean> {
    /**
     * Every collector starts its own upstream collection, which ends when upstream completes.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { preferences: Preferences ->
            val value = preferences[key] ?: defaultValue
            // Emits on every snapshot, including repeats of the same value; a missing key gives
            // defaultValue.
            collector.emit(value)
        }
    }
}
