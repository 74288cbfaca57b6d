package com.velnelia.cgcore.util

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.withContext

// Reads the preference stored under keyName on the IO dispatcher and hands every emitted value to read.
suspend inline fun <reified T> DSUtilRead1(
    keyName: String,
    defValue: Any?,
    crossinline read: (T) -> Unit
) {
    // DataStore's data flow does not finish on its own, so this suspends until the caller is
    // cancelled, and read runs on the IO dispatcher.
    withContext(Dispatchers.IO) {
        // T is reified, so its class picks the key type; generic arguments are erased, so any
        // Set<...> lands on the Set branch.
        when (T::class) {
            Int::class -> {
                val key = intPreferencesKey(keyName)
                // A default of the wrong type becomes null here instead of throwing, in every
                // branch.
                val value = defValue as? Int
                // catch sits before the mapping step, so it only sees errors from reading data,
                // not from the mapping or from read.
                return@withContext DataStoreHolder.dataStore
                    .data
                    .catch(DSUtilReadFlow1())
                    .DSUtilReadFlowInlined1(key, value)
                    .collect {
                        // T is reified, so this cast is checked against each value's real type.
                        read(it as T)
                    }
            }
            String::class -> {
                val key = stringPreferencesKey(keyName)
                val value = defValue as? String
                return@withContext DataStoreHolder.dataStore
                    .data
                    .catch(DSUtilReadFlow1())
                    .DSUtilReadFlowInlined2(key, value)
                    .collect {
                        read(it as T)
                    }
            }
            Boolean::class -> {
                val key = booleanPreferencesKey(keyName)
                val value = defValue as? Boolean
                return@withContext DataStoreHolder.dataStore
                    .data
                    .catch(DSUtilReadFlow1())
                    .DSUtilReadFlowInlined3(key, value)
                    .collect {
                        read(it as T)
                    }
            }
            Float::class -> {
                val key = floatPreferencesKey(keyName)
                val value = defValue as? Float
                return@withContext DataStoreHolder.dataStore
                    .data
                    .catch(DSUtilReadFlow1())
                    .DSUtilReadFlowInlined4(key, value)
                    .collect {
                        read(it as T)
                    }
            }
            Long::class -> {
                val key = longPreferencesKey(keyName)
                val value = defValue as? Long
                return@withContext DataStoreHolder.dataStore
                    .data
                    .catch(DSUtilReadFlow1())
                    .DSUtilReadFlowInlined5(key, value)
                    .collect {
                        read(it as T)
                    }
            }
            Double::class -> {
                val key = doublePreferencesKey(keyName)
                val value = defValue as? Double
                return@withContext DataStoreHolder.dataStore
                    .data
                    .catch(DSUtilReadFlow1())
                    .DSUtilReadFlowInlined6(key, value)
                    .collect {
                        read(it as T)
                    }
            }
            // Other collection types fall through to the else branch.
            Set::class -> {
                throw IllegalArgumentException("Use `preferencesSetKey` to create keys for Sets.")
            }
            else -> {
                throw IllegalArgumentException("Type not supported: ${T::class.java}")
            }
        }
    }

}
