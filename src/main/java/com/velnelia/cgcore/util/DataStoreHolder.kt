/*
 * Exposes one Preferences DataStore whose file name and migrations come from SettingsConfig, read
 * once when this object first initializes.
 */
package com.velnelia.cgcore.util

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import calbevan.ContextSource

/**
 * 目前只定义了settings这个盒子名字。
 */
object DataStoreHolder {

    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
        SettingsConfig.settingsName,
        produceMigrations = SettingsConfig.migrations
    )

    /**
     * Changes made to SettingsConfig after this value exists have no effect.
     */
    val dataStore: DataStore<Preferences> = ContextSource.appContext().dataStore
}
