package com.velnelia.cgcore.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A Flow that emits long values from a Preferences Flow.
 *
 * @param upstream The underlying Flow containing preferences data
 * @param key The preferences key to read from
 * @param defaultValue The default value to emit if the key doesn't exist
 */
class PreferenceLongFlow(
    private val upstream: Flow<Preferences>,
    private val key: Preferences.Key<Long>,
    private val defaultValue: Long
) : Flow<Long> {
    /**
     * Each collect runs upstream again and returns only after upstream completes; upstream
     * exceptions reach the caller.
     */
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect { preferences: Preferences ->
            val value = preferences[key] ?: defaultValue
            // Every upstream snapshot emits, so changes to other preferences repeat the current
            // value.
            collector.emit(value)
        }
    }
}
