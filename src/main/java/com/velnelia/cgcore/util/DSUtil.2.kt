package com.velnelia.cgcore.util

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

class DSUtil {
    companion object {
        fun readFlow(key: Preferences.Key<Double>, default: Double): Flow<Double> =
            DataStoreHolder.dataStore.data.catch { exception ->
                if (exception is IOException) {
                    exception.printStackTrace()
                    // An IOException while reading yields empty preferences, so the key falls back
                    // to default instead of ending the flow.
                    emit(emptyPreferences())
                } else {
                    throw exception
                }
            }.map {
                it[key] ?: default
            }

        /**
         * Suspends for as long as the flow keeps emitting.
         */
        suspend fun <T> readSuspend(flow: Flow<T>, action: (T) -> Unit) {
            flow.collect {
                action(it)
            }
        }

        /**
         * Blocks the calling thread until the first stored snapshot is available.
         */
        fun readSync(): Preferences = runBlocking {
            DataStoreHolder.dataStore.data.first()
        }

        suspend fun <T> submit(key: Preferences.Key<T>, value: T) {
            DataStoreHolder.dataStore.edit {
                it[key] = value
            }
        }
    }
}
