package com.velnelia.cgcore.util

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

// The steps DSUtilRead1 puts after DataStoreHolder.dataStore.data, as in DSUtil.readFlow.

// An IOException while reading yields empty preferences, so the key falls back to its default.
fun DSUtilReadFlow1(): suspend FlowCollector<Preferences>.(Throwable) -> Unit = { exception ->
    if (exception is IOException) {
        exception.printStackTrace()
        emit(emptyPreferences())
    } else {
        throw exception
    }
}

fun Flow<Preferences>.DSUtilReadFlowInlined1(key: Preferences.Key<Int>, default: Int?): Flow<Int?> =
    map { it[key] ?: default }

fun Flow<Preferences>.DSUtilReadFlowInlined2(key: Preferences.Key<String>, default: String?): Flow<String?> =
    map { it[key] ?: default }

fun Flow<Preferences>.DSUtilReadFlowInlined3(key: Preferences.Key<Boolean>, default: Boolean?): Flow<Boolean?> =
    map { it[key] ?: default }

fun Flow<Preferences>.DSUtilReadFlowInlined4(key: Preferences.Key<Float>, default: Float?): Flow<Float?> =
    map { it[key] ?: default }

fun Flow<Preferences>.DSUtilReadFlowInlined5(key: Preferences.Key<Long>, default: Long?): Flow<Long?> =
    map { it[key] ?: default }

fun Flow<Preferences>.DSUtilReadFlowInlined6(key: Preferences.Key<Double>, default: Double?): Flow<Double?> =
    map { it[key] ?: default }
