/*
 * Wraps one preferences DataStore, reached through DataStoreHolder, behind generic write and read
 * calls keyed by plain strings or typed keys. A string-keyed write goes to putValue, which turns
 * the reified type into a typed key, then to submit, which performs the edit. put launches that
 * work on GlobalScope, and putSync runs it under runBlocking. There are three ways to read:
 * readFlow maps the data flow to one value with a fallback, readSync takes a single snapshot, and
 * read hands every emission to a callback on the IO dispatcher. The string-keyed paths accept only
 * Int, String, Boolean, Float, Long and Double, and throw IllegalArgumentException for anything
 * else.
 */
package com.velnelia.cgcore.util

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object DSUtil {


    // Writes the value in the background without waiting for it
    inline fun <reified T> put (key:String,value:T) {
        // The write runs inside the launched coroutine, so an IllegalArgumentException for an
        // unsupported type surfaces there and not at the caller. The caller gets no signal of
        // completion or failure.
        GlobalScope.launch {
            putValue(key, value)
        }
    }

    inline fun <reified T> put (preferences: Preferences.Key<T>,value:T) {
        GlobalScope.launch {
            // This goes through putSync, so the launched coroutine holds its thread under
            // runBlocking until the edit in submit finishes.
            putSync(preferences, value)
        }
    }

    // Blocks the calling thread until the value is written
    inline fun <reified T> putSync (key:String,value:T) {
        runBlocking {
            putValue(key, value)
        }
    }

    /**
     * There is no type dispatch here, because the typed key already fixes T.
     */
    inline fun <reified T> putSync (preferences: Preferences.Key<T>,value:T){
        runBlocking {
            submit(preferences, value)
        }
    }

    // Picks the preference key type from T
    suspend inline fun <reified T> putValue (key:String,value:T) {
        // For example, putValue("volume", 0.5f) has T = Float, so it takes the Float branch and
        // stores under floatPreferencesKey("volume").
        when (T::class) {
            Int::class -> {
                val preferenceKey = intPreferencesKey(key)
                submit(preferenceKey, value)
            }
            String::class -> {
                val preferenceKey = stringPreferencesKey(key)
                submit(preferenceKey, value)
            }
            Boolean::class -> {
                val preferenceKey = booleanPreferencesKey(key)
                submit(preferenceKey, value)
            }
            Float::class -> {
                val preferenceKey = floatPreferencesKey(key)
                submit(preferenceKey, value)
            }
            Long::class -> {
                val preferenceKey = longPreferencesKey(key)
                submit(preferenceKey, value)
            }
            Double::class -> {
                val preferenceKey = doublePreferencesKey(key)
                submit(preferenceKey, value)
            }
            // T::class of any set type, such as Set<String>, is Set::class, so sets are rejected
            // here before any key is built.
            Set::class -> {
                throw IllegalArgumentException("Use `preferencesSetKey` to create keys for Sets.")
            }
            else -> throw IllegalArgumentException("Type not supported: ${T::class.java}")
        }
    }

    suspend inline fun <reified T> submit (preferences: Preferences.Key<T>,value:Any?) {
        DataStoreHolder.dataStore.edit {
            // With reified T the cast is checked against the class of T. A value of another type,
            // or null for a non-null T, therefore throws inside edit, and the store is left
            // unchanged.
            it[preferences] = value as T
        }
    }

    fun readFlow(key: Preferences.Key<Double>, default: Double): Flow<Double> =
        DataStoreHolder.dataStore.data.catch { exception ->
            if (exception is IOException) {
                // An IOException while reading is printed and replaced by an empty Preferences, so
                // the map below falls back to default. For example, a failed read with default 1.0
                // emits 1.0. Any other exception propagates to the collector.
                exception.printStackTrace()
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }.map {
            it[key] ?: default
        }

    suspend fun <T> readSuspend(flow: Flow<T>, action: (T) -> Unit) {
        // For a DataStore-backed flow such as one from readFlow, collect does not return on its
        // own. It calls action for each emission until the calling coroutine is cancelled.
        flow.collect {
            action(it)
        }
    }

    fun readSync(): Preferences = runBlocking {
        // first() takes the current snapshot and stops collecting, so the call returns once; it
        // blocks the calling thread until the store has been read.
        DataStoreHolder.dataStore.data.first()
    }

    // Reads the preference stored under keyName on the IO dispatcher and hands every emitted value to read.
    suspend inline fun <reified T> read(
        keyName: String,
        defValue: Any?,
        crossinline read: (T) -> Unit
    ) {
        withContext(Dispatchers.IO) {
            when (T::class) {
                Int::class -> {
                    val key = intPreferencesKey(keyName)
                    // as? turns a default of the wrong type into null instead of failing. For
                    // example, read<Int>("count", "5") gets a null default.
                    val value = defValue as? Int
                    return@withContext DataStoreHolder.dataStore
                        .data
                        .catch(emptyPreferencesOnIOException())
                        .valueOrDefault(key, value)
                        .collect {
                            // This is a checked cast because T is reified. The callback runs on
                            // every emission, so later edits of the store call read again, and the
                            // surrounding withContext stays suspended while the data flow is
                            // active.
                            read(it as T)
                        }
                }
                String::class -> {
                    val key = stringPreferencesKey(keyName)
                    val value = defValue as? String
                    return@withContext DataStoreHolder.dataStore
                        .data
                        .catch(emptyPreferencesOnIOException())
                        .valueOrDefault(key, value)
                        .collect {
                            read(it as T)
                        }
                }
                Boolean::class -> {
                    val key = booleanPreferencesKey(keyName)
                    val value = defValue as? Boolean
                    return@withContext DataStoreHolder.dataStore
                        .data
                        .catch(emptyPreferencesOnIOException())
                        .valueOrDefault(key, value)
                        .collect {
                            read(it as T)
                        }
                }
                Float::class -> {
                    val key = floatPreferencesKey(keyName)
                    val value = defValue as? Float
                    return@withContext DataStoreHolder.dataStore
                        .data
                        .catch(emptyPreferencesOnIOException())
                        .valueOrDefault(key, value)
                        .collect {
                            read(it as T)
                        }
                }
                Long::class -> {
                    val key = longPreferencesKey(keyName)
                    val value = defValue as? Long
                    return@withContext DataStoreHolder.dataStore
                        .data
                        .catch(emptyPreferencesOnIOException())
                        .valueOrDefault(key, value)
                        .collect {
                            read(it as T)
                        }
                }
                Double::class -> {
                    val key = doublePreferencesKey(keyName)
                    val value = defValue as? Double
                    return@withContext DataStoreHolder.dataStore
                        .data
                        .catch(emptyPreferencesOnIOException())
                        .valueOrDefault(key, value)
                        .collect {
                            read(it as T)
                        }
                }
                Set::class -> {
                    // Sets are rejected before any key or collection is set up, matching putValue.
                    throw IllegalArgumentException("Use `preferencesSetKey` to create keys for Sets.")
                }
                else -> {
                    throw IllegalArgumentException("Type not supported: ${T::class.java}")
                }
            }
        }

    }
}
