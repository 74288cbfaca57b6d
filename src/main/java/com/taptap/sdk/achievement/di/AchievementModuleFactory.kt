/*
 * Builds a Koin module that registers one AchievementInitializer as a singleton ModuleInitializer,
 * named by Initializers.ACHIEVEMENT so it can be resolved by that qualifier.
 */
package com.taptap.sdk.achievement.di

import androidx.annotation.Keep
import com.taptap.sdk.initializer.api.Initializers
import com.taptap.sdk.initializer.api.ModuleFactory
import com.taptap.sdk.initializer.api.ModuleInitializer
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Keeps the class from being stripped or renamed by code shrinking.
 */
@Keep
internal class AchievementModuleFactory : ModuleFactory {
    override fun create(): Module =
        module {
            single<ModuleInitializer>(qualifier = named(Initializers.ACHIEVEMENT)) {
                AchievementInitializer()
            }
        }
}
