/*
 * Holds the mutable DataStore file name and migration factory that DataStoreHolder reads once, so
 * assign them before DataStoreHolder is first touched.
 */
package com.velnelia.cgcore.util

import android.content.Context
import androidx.datastore.migrations.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences

/**
 * 外部配置多盒子的名称与迁移
 */
class SettingsConfig {
    companion object {
        var settingsName: String = "settings"
        var migrations: (Context) -> List<SharedPreferencesMigration<Preferences>> = { listOf() }
    }
}
