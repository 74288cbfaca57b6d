/*
 * Supplies a device id that is resolved once per process and then served from a volatile companion
 * field. The first lookup reads the stored preference under a class-level lock, then falls back to
 * the injected provider and then to a random id, and persists any new id in the background.
 * Because a cached id is never recomputed, setIdProvider only has an effect when it is called
 * before the first lookup.
 */
package com.velnelia.cgcore.provider

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.velnelia.cgcore.util.DataStoreHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import calbevan.EncryptUtils
import calbevan.SyncLock
import java.util.Locale
import java.util.Random

class DeviceProvider {

    /**
     * Default provider yields an empty string, so lookups fall through to a random id.
     */
    private object EmptyIdProvider : (Context) -> String {
        override fun invoke(p1: Context): String {
            return ""
        }
    }

    companion object {

        @Volatile
        private var cachedDeviceId: String? = null

        /**
         * Neither volatile nor locked, so set it before the first lookup; a later change never
         * replaces an id that is already cached.
         */
        private var idProvider: (Context) -> String = EmptyIdProvider

        fun setIdProvider(listener: (Context) -> String) {
            idProvider = listener
        }

        private fun generateRandomId(): String {
            val random = Random()
            // The id mixes current millis with five random ints, each in 0..999998.
            val id = System.currentTimeMillis().toString() + random.nextInt(999999)
                .toString() + random.nextInt(999999)
                .toString() + random.nextInt(999999)
                .toString() + random.nextInt(999999)
                .toString() + random.nextInt(999999)
            return EncryptUtils.encryptMD5ToString(id).lowercase(Locale.getDefault()) + "_r"
        }

        fun getUniqueDeviceId(context: Context?): String {
            // A null context returns empty without caching, so a later call that has a context
            // still resolves the id.
            context ?: return ""
            if (cachedDeviceId == null) {
                // Double-checked locking: the re-check inside the lock lets only one thread load
                // and assign the id.
                synchronized(SyncLock::class.java) {
                    if (cachedDeviceId == null) {
                        val key = stringPreferencesKey("key_device_id")

                        // Blocks the calling thread until the first DataStore snapshot arrives.
                        val value = runBlocking {
                            DataStoreHolder.dataStore.data.first()
                        }

                        cachedDeviceId =
                            value[key] ?: ""

                        // Nothing stored yet: ask the provider, else fall back to a random id, and persist it
                        if (cachedDeviceId.isNullOrEmpty()) {
                            cachedDeviceId = idProvider(context)
                            if (cachedDeviceId.isNullOrEmpty()) {
                                cachedDeviceId = generateRandomId()
                            }
                            val finalId = (cachedDeviceId ?: generateRandomId())
                            // The write is fire-and-forget, so the id is returned before it is
                            // stored.
                            CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
                                DataStoreHolder.dataStore.edit {
                                    it[stringPreferencesKey("key_device_id")] = finalId
                                }
                            }
                        }
                    }
                }
            }
            // Safe after the lock, since every path assigns a non-null string.
            return cachedDeviceId!!
        }

        /**
         * Both aliases share one cached lookup, so they return the same id.
         */
        fun getDeviceId(context: Context?): String = getUniqueDeviceId(context)

        fun getCachedDeviceId(context: Context?): String = getUniqueDeviceId(context)

        // Java callers reach the companion as DeviceProvider.companion
        @JvmField
        val companion = this
    }
}
