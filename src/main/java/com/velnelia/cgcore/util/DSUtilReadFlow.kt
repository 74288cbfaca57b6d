/*
 * Helpers for reading typed values from a DataStore preferences flow: a catch handler that swaps
 * I/O failures for empty preferences, and map steps that turn each emitted Preferences into one
 * key's value or a default.
 */
package com.velnelia.cgcore.util

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

// The steps DSUtil.read puts after DataStoreHolder.dataStore.data, as in DSUtil.readFlow.

// An IOException while reading yields empty preferences, so the key falls back to its default.
fun emptyPreferencesOnIOException(): suspend FlowCollector<Preferences>.(Throwable) -> Unit = { exception ->
    if (exception is IOException) {
        exception.printStackTrace()
        emit(emptyPreferences())
    } else {
        // Any other exception, cancellation included, is rethrown and fails the flow.
        throw exception
    }
}

/**
 * An absent key gives default, which may itself be null; with default 5 and no stored Int, 5 is
 * emitted.
 */
fun Flow<Preferences>.valueOrDefault(key: Preferences.Key<Int>, default: Int?): Flow<Int?> =
    map { it[key] ?: default }

fun Flow<Preferences>.valueOrDefault(key: Preferences.Key<String>, default: String?): Flow<String?> =
    map { it[key] ?: default }

fun Flow<Preferences>.valueOrDefault(key: Preferences.Key<Boolean>, default: Boolean?): Flow<Boolean?> =
    map { it[key] ?: default }

fun Flow<Preferences>.valueOrDefault(key: Preferences.Key<Float>, default: Float?): Flow<Float?> =
    map { it[key] ?: default }

fun Flow<Preferences>.valueOrDefault(key: Preferences.Key<Long>, default: Long?): Flow<Long?> =
    map { it[key] ?: default }

fun Flow<Preferences>.valueOrDefault(key: Preferences.Key<Double>, default: Double?): Flow<Double?> =
    map { it[key] ?: default }
