/*
 * Builds Retrofit services on top of an OkHttpClient assembled from a Builder's settings. On the
 * first createService call, a ServiceCreator lazily assembles one client with timeouts, a
 * base-URL-switching interceptor, parameter and error-log interceptors, an optional shared disk
 * cache with its two cache interceptors, and optional SSL settings. That Retrofit is then reused
 * for every later service. Cache objects live in a companion map shared by all instances, and
 * get() returns a singleton with default settings.
 */
package com.velnelia.cgnetwork.core

import android.util.Log
import com.velnelia.cgnetwork.core.exception.ApiException
import java.io.File
import java.util.concurrent.TimeUnit
import calbevan.ConverterSource
import calbevan.ErrorLogInterceptor
import calbevan.JsonOptions
import calbevan.ParamsInterceptor
import calbevan.StringChecks
import calbevan.GsonConverters
import okhttp3.Cache
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Create a retrofit network service instance
 */
open class ServiceCreator {

    //region builder
    class Builder {
        /**
         * This is the prefix that the URL-switching interceptor replaces, and it is also
         * Retrofit's base URL.
         */
        var baseUrl: String = ""
        /**
         * This client's newBuilder() is extended; if it is null, a new client is created and
         * written back here on first use.
         */
        var okHttpClient: OkHttpClient? = null
        /**
         * Looked up with the CGUrl header value to find an alternative base URL.
         */
        var headersSupplier: () -> Map<String, String> = { hashMapOf() }
        var interceptSslException: suspend () -> Boolean = { false }
        var exceptionHandler: (ApiException) -> ApiException = { it }
        var headers: () -> Map<String, String> = { hashMapOf() }
        var urlParamsHandler: (String, String, Map<String, String>) -> Map<String, String> =
            { _, _, _ -> hashMapOf() }
        var responseParamsHandler: (String, String, Map<String, String>) -> Map<String, String> =
            { _, _, _ -> hashMapOf() }
        var bodyParamsHandler: (String, String, Map<String, String>, Map<String, String>) -> Map<String, String> =
            { _, _, params, _ -> params }
        var errorLogger: (url: String, head: String, code: Int?, msg: String) -> Unit = { _, _, _, _ -> }
        var connectTimeoutSeconds = 10L
        var readTimeoutSeconds = 30L
        var cacheDir: String? = null
        /**
         * The size is ignored when a Cache already exists for the same directory.
         */
        var cacheSize = 10 * 1024 * 1024L
        var sslParams: SslFactory.SslConfig? = null

        constructor()

        /**
         * Copies another creator's settings so newBuilder() can derive a variant;
         * responseParamsHandler, bodyParamsHandler and errorLogger are not copied and keep the
         * defaults above. A copy made after the first createService shares that creator's base
         * client.
         */
        constructor(serviceCreator: ServiceCreator) : this() {
            serviceCreator.builder.apply {
                this@Builder.baseUrl = this.baseUrl
                this@Builder.okHttpClient = this.okHttpClient
                this@Builder.headersSupplier = this.headersSupplier
                this@Builder.interceptSslException = this.interceptSslException
                this@Builder.exceptionHandler = this.exceptionHandler
                this@Builder.headers = this.headers
                this@Builder.urlParamsHandler = this.urlParamsHandler
                this@Builder.sslParams = this.sslParams
                this@Builder.connectTimeoutSeconds = this.connectTimeoutSeconds
                this@Builder.readTimeoutSeconds = this.readTimeoutSeconds
                this@Builder.cacheDir = this.cacheDir
                this@Builder.cacheSize = this.cacheSize
            }
        }

        fun baseUrl(baseUrl: String) = apply { this.baseUrl = baseUrl }
        fun headers(headers: () -> Map<String, String>) = apply { this.headers = headers }
        fun connectTimeout(connectTimeoutSeconds: Long) =
            apply { this.connectTimeoutSeconds = connectTimeoutSeconds }

        fun sslParams(sslParams: SslFactory.SslConfig) = apply { this.sslParams = sslParams }
        fun build2() = ServiceCreator(this)
        fun build() = build2()
    }
    //endregion

    companion object {
        //region Singleton
        @Volatile
        private var cg: ServiceCreator? = null

        /**
         * Lazily creates one ServiceCreator with default Builder settings; the null check is
         * repeated inside the lock so concurrent callers get the same instance.
         */
        @Synchronized
        fun get(): ServiceCreator {
            return cg ?: synchronized(ServiceCreator::class.java) {
                cg ?: ServiceCreator(Builder()).apply { cg = this }
            }
        }

        fun getInstance() = get()
        //endregion

        private val caches = linkedMapOf<String, Cache>()
    }


    private val builder: Builder

    constructor(builder: Builder) {
        this.builder = builder
    }

    open fun getBuilder(): Builder = builder

    open fun newBuilder() = Builder(this)

    /**
     * Reflex creates the corresponding service interface instance.
     * @using [Retrofit.create()]
     */
    open fun <T> createService(serviceClass: Class<T>): T {
        // The Retrofit is built only once, so Builder changes made after the first call have no
        // effect on this instance.
        return retrofitLazy.create(serviceClass)
    }

    private val retrofitLazy by lazy { createRetrofit() }

    //region OkHttpClient / Retrofit
    private fun createOkHttpClientBuilder(): OkHttpClient.Builder {
        // newBuilder() keeps the base client's connection pool and dispatcher; the write timeout
        // is fixed at 30 s whatever the Builder holds.
        val okHttpBuilder = (builder.okHttpClient ?: OkHttpClient())
            .apply { if (builder.okHttpClient == null) builder.okHttpClient = this }
            .newBuilder()
            .connectTimeout(builder.connectTimeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(builder.readTimeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)

        addInterceptors(okHttpBuilder)
        return okHttpBuilder
    }

    private fun buildRetrofit(okHttpBuilder: OkHttpClient.Builder): Retrofit {
        return Retrofit.Builder()
            .baseUrl(builder.baseUrl)
            .client(okHttpBuilder.build())
            .addConverterFactory(GsonConverters.create(ConverterSource.from(JsonOptions.get())))
            .build()
    }

    //同一缓存目录复用同一个Cache
    private fun setupCache(okHttpBuilder: OkHttpClient.Builder) {
        // This runs only when cacheDir is set. Caches are keyed by directory path in the companion
        // map that all instances share, so the first creator's cacheSize wins for that directory.
        builder.cacheDir?.also { cacheDir ->
            val cache = synchronized(caches) {
                if (caches.containsKey(cacheDir)) {
                    caches[cacheDir]
                } else {
                    val cache = Cache(File(cacheDir), builder.cacheSize)
                    caches[cacheDir] = cache
                    cache
                }
            }
            okHttpBuilder.cache(cache)
            // The request interceptor is an application interceptor and runs before the cache; the
            // response interceptor is a network interceptor, so it sees only requests that
            // actually reach the server.
            okHttpBuilder.addInterceptor(CacheRequestInterceptor())
            okHttpBuilder.addNetworkInterceptor(CacheResponseInterceptor())
        }
    }

    /**
     * Application interceptors run in the order they are added, so the URL is switched before
     * parameters are added, and the cache request interceptor runs last.
     */
    private fun addInterceptors(okHttpBuilder: OkHttpClient.Builder) {
        //替换URL
        okHttpBuilder.addInterceptor { chain ->
            var request = chain.request()
            // For a request with a CGUrl header, builder.baseUrl inside the full URL is replaced
            // by the supplier's entry for that header value; with baseUrl A and a supplier of
            // {"img" to B}, the header img turns A + "v1/x" into B + "v1/x".
            request.header("CGUrl")?.also { baseName ->
                val baseUrl = builder.headersSupplier()[baseName]
                val newUrl = if (StringChecks.hasContent(baseUrl)) {
                    request.url.toString().replace(builder.baseUrl, baseUrl ?: "").toHttpUrl()
                } else {
                    null
                }
                if (newUrl != null) {
                    request = request.newBuilder()
                        .url(newUrl)
                        .build()
                } else {
                    // An empty or missing mapping leaves the original URL in place and only logs a
                    // warning.
                    Log.w("ServiceCreator", "getNewUrl() return null when baseUrlName==$baseName")
                }
            }
            chain.proceed(request)
        }
        //添加参数
        okHttpBuilder.addInterceptor(
            ParamsInterceptor(
                builder.headers,
                builder.urlParamsHandler,
                builder.responseParamsHandler,
                builder.bodyParamsHandler
            )
        )
        //记录错误
        okHttpBuilder.addInterceptor(ErrorLogInterceptor(builder.errorLogger))
        //设置Cache
        setupCache(okHttpBuilder)
    }

    private fun createRetrofit(): Retrofit {
        val okHttpClientBuilder = createOkHttpClientBuilder()

        val sslFactory = builder.sslParams?.getSocketFactory()
        val trustManager = builder.sslParams?.getTrustManager()
        // SSL is overridden only when both the socket factory and the trust manager are available;
        // otherwise the client keeps whatever SSL setup the base client had.
        if (sslFactory != null && trustManager != null) {
            okHttpClientBuilder.sslSocketFactory(sslFactory, trustManager)
                .hostnameVerifier(SslFactory.getHostnameVerifier())
        }

        return buildRetrofit(okHttpClientBuilder)
    }
    //endregion
}
