// Stand-in (stubs/tapsdk): the TapTap SDK core, not in the tree and not served; see README.
package com.taptap.sdk.core

import android.app.Application
import android.content.Context
import com.taptap.sdk.initializer.api.Initializers
import com.taptap.sdk.initializer.api.ModuleFactory
import com.taptap.sdk.initializer.api.ModuleInitializer
import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.kit.internal.service.CoreService
import com.taptap.sdk.kit.internal.utils.TapActivityLifecycleTracker
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.login.api.LoginService
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Stand-in for the TapSDK core's entry point (the core is not in the tree). [init] keeps the
 * application context, tracks activities, starts Koin with the core's services, loads the
 * modules' factories (those present in the build) and runs their initializers with [TapTapSdkOptions].
 */
object TapTapSdk {
    private const val TAG = "TapTapSdk"

    /** Module factory class and the name its initializer is registered under, in start order. */
    private val MODULES = listOf(
        "com.taptap.sdk.achievement.di.AchievementModuleFactory" to Initializers.ACHIEVEMENT,
        "com.taptap.sdk.update.di.UpdateModuleFactory" to Initializers.UPDATE,
    )

    @JvmStatic
    fun init(context: Context, options: TapTapSdkOptions) {
        val app = context.applicationContext ?: context
        TapTapKit.attach(app)
        (app as? Application)?.let { TapActivityLifecycleTracker.register(it) }

        val loaded = MODULES.mapNotNull { (factoryClass, name) ->
            runCatching { Class.forName(factoryClass).getDeclaredConstructor().newInstance() as ModuleFactory }
                .onFailure { TapLogger.logi(TAG, "module $factoryClass not present") }
                .getOrNull()?.let { it to name }
        }
        val modules = listOf(coreModule(options)) + loaded.map { it.first.create() }
        val koin = GlobalContext.getOrNull()?.apply { loadModules(modules, allowOverride = true) }
            ?: startKoin { allowOverride(true); modules(modules) }.koin
        TapSdkChecker.initialized = true

        for ((_, name) in loaded) {
            koin.get<ModuleInitializer>(named(name)).initialize(app, options)
            TapLogger.logi(TAG, "module $name initialized")
        }
    }

    private fun coreModule(options: TapTapSdkOptions): Module = module {
        single<CoreService> { StandInCoreService }
        single<LoginService> { LoginService { TapTapLogin.getCurrentTapAccount() } }
        single<InitializerService> { StandInInitializerService(options.region) }
    }

    /** Business logs go to logcat: there is no log server here. */
    private object StandInCoreService : CoreService {
        override fun obtainOpenlog(module: String, version: String): ITapOpenlog = object : ITapOpenlog {
            override fun reportBusinessLog(action: String, params: Map<String, String>) {
                TapLogger.logi("TapOpenlog", "$module/$version $action $params")
            }
        }
    }

    /** The web pages of the modules, by key, on the region's web host. */
    private class StandInInitializerService(private val region: Int) : InitializerService {
        override fun getAchievementUrl(key: String): String =
            "https://" + (if (region == 1) "web-global.example" else "web-cn.example") + "/achievement/$key"
    }
}
