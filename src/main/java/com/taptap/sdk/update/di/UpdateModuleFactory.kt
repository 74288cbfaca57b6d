/*
 * Registers the update module's initializer with Koin under the Initializers.UPDATE qualifier, so
 * it can be looked up as a ModuleInitializer by that name.
 */
package com.taptap.sdk.update.di

import androidx.annotation.Keep

import com.taptap.sdk.initializer.api.Initializers
import com.taptap.sdk.initializer.api.ModuleFactory
import com.taptap.sdk.initializer.api.ModuleInitializer

import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

@Keep
internal class UpdateModuleFactory : ModuleFactory {

    override fun create(): Module {
        return module {
            // Because this is a single definition, Koin creates one UpdateInitializer when it is
            // first requested and reuses it afterwards.
            single<ModuleInitializer>(named(Initializers.UPDATE)) {
                UpdateInitializer()
            }
        }
    }
}
