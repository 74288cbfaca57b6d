/*
 * Sets the shared SettingsConfig settings name to the fixed value "settings".
 */
package calbevan

import com.velnelia.cgcore.util.SettingsConfig

object SettingsCleaner {
    fun clearSettings() {
        SettingsConfig.settingsName = "settings"
    }
}
