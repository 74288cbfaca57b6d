/*
 * Checks DeviceProvider's device id. When the id provider returns an empty string, a random
 * 32-hex-digit id ending in "_r" is made once. It is written to DataStoreHolder's DataStore and
 * returned after the in-memory cache is cleared, even once the provider has an id of its own. A
 * non-empty provider id is returned and stored as is, and a null context gives an empty id. Both
 * the stored key and the cached static survive between tests, so setUp clears them first.
 */
package com.velnelia.cgcore.provider

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import calbevan.ContextSource
import com.velnelia.cgcore.util.DataStoreHolder
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceProviderTest {
    /**
     * The same key name DeviceProvider writes; the tests read it back to see what was stored.
     */
    private val key = stringPreferencesKey("key_device_id")
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // MxApplication does this once it is the test application
        if (ContextSource.getApplication() == null) ContextSource.setApplication(app)
        // DataStoreHolder and DeviceProvider are process-wide: start from no id
        runBlocking { DataStoreHolder.dataStore.edit { it.remove(key) } }
        forgetCachedId()
    }

    private fun forgetCachedId() {
        // Clears the private static cache by reflection; passing null as the receiver is valid
        // because the field is static.
        DeviceProvider::class.java.getDeclaredField("cachedDeviceId").apply { isAccessible = true }.set(null, null)
    }

    /** The file the holder's DataStore writes, read as a new process would read it. */
    private fun storedOnDisk(): Preferences {
        // Reaches the wrapped DataStore's private delegate and its file, copies that file and
        // opens a fresh DataStore over the copy. The value read then comes from disk, not from the
        // holder's memory.
        val inner = DataStoreHolder.dataStore.javaClass.getDeclaredField("delegate")
            .apply { isAccessible = true }.get(DataStoreHolder.dataStore) as DataStore<*>
        val file = inner.javaClass.getDeclaredMethod("getFile").apply { isAccessible = true }.invoke(inner) as File
        val copy = File.createTempFile("restart", ".preferences_pb").also { file.copyTo(it, overwrite = true) }
        return runBlocking { PreferenceDataStoreFactory.create { copy }.data.first() }
    }

    @Test
    fun randomIdIsMadeOncePersistedAndReturnedAfterRestart() {
        var asked = 0
        // An empty provider id leads to the random fallback, and the counter shows the provider is
        // asked exactly once.
        DeviceProvider.setIdProvider { asked++; "" }

        val id = DeviceProvider.getUniqueDeviceId(app)
        assertTrue(id, id.matches(Regex("[0-9a-f]{32}_r")))
        assertEquals(1, asked)

        // the write is not awaited by getUniqueDeviceId
        runBlocking { withTimeout(5_000) { DataStoreHolder.dataStore.data.first { it[key] != null } } }
        assertEquals(id, storedOnDisk()[key])

        // restart: the cached id is gone and the provider now has an id of its own
        forgetCachedId()
        DeviceProvider.setIdProvider { "android-id" }
        // The stored random id wins over the provider's new id.
        assertEquals(id, DeviceProvider.getUniqueDeviceId(app))
    }

    @Test
    fun providerIdIsStoredAndNullContextGivesEmptyId() {
        DeviceProvider.setIdProvider { "android-id" }
        // A null context yields the empty string and stores nothing.
        assertEquals("", DeviceProvider.getUniqueDeviceId(null))
        assertEquals("android-id", DeviceProvider.getUniqueDeviceId(app))
        runBlocking { withTimeout(5_000) { DataStoreHolder.dataStore.data.first { it[key] != null } } }
        assertEquals("android-id", storedOnDisk()[key])
    }
}
