/*
 * Builds TLS settings for an HTTP client: an SSLSocketFactory paired with the X509TrustManager
 * used to create it, plus a hostname verifier that defers to the platform default. buildConfig
 * gets key managers from a BKS stream or a certificate KeyStore. It picks a trust manager in this
 * order: the one passed in, one derived from the certificates, then the system default. It then
 * initialises a TLS SSLContext with them. defaultConfig passes no arguments, so it yields the
 * system trust manager and null key managers.
 */
package com.velnelia.cgnetwork.core

import java.io.IOException
import java.io.InputStream
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateFactory
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object SslFactory {

    // Platform default trust manager, used when no custom certificates are supplied
    private val systemTrustManager: X509TrustManager by lazy {
        // Created lazily on first use, this trust manager holds the platform's default CA set.
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // The cast picks the KeyStore overload of init, since a bare null would be ambiguous.
        tmf.init(null as KeyStore?)
        findX509TrustManager(tmf.trustManagers)
            ?: throw IllegalStateException("No default X509TrustManager")
    }

    /**
     * The default verifier is fetched on every check, so later changes to HttpsURLConnection's
     * default apply here.
     */
    private fun verifyHostname(s: String?, session: SSLSession?) =
        HttpsURLConnection.getDefaultHostnameVerifier().verify(s, session)

    private val hostnameVerifier = HostnameVerifier { s, session ->
        verifyHostname(s, session)
    }

    /**
     * Returns the first X509TrustManager in array order, or null for a null array or when none is
     * present.
     */
    private fun findX509TrustManager(managers: Array<TrustManager>?): X509TrustManager? {
        managers?.forEach { manager ->
            if (manager is X509TrustManager) {
                return manager
            }
        }
        return null
    }

    private fun buildConfig(
        trustManager: X509TrustManager? = null,
        keyInputStream: InputStream? = null,
        pwd: String? = null,
        vararg certInputStream: InputStream
    ): SslConfig {
        try {
            //获取keyManagers,trustManagers
            var keyManagers = keyManagersFromStream(keyInputStream, pwd)
            // The certificate store is loaded even when key managers came from the stream, because
            // it also feeds the trust manager below.
            val keyStore = loadKeyStore(*certInputStream)
            if (keyManagers == null) {
                // This fallback also needs pwd. With pwd null, keyManagers stays null and is
                // passed to SSLContext.init as null.
                keyManagers = keyManagersFromKeyStore(keyStore, pwd)
            }
            // The shadowing copy of the parameter lets the fallbacks below reassign it.
            var trustManager = trustManager
            if (trustManager == null) {
                trustManager = findX509TrustManager(trustManagersFromKeyStore(keyStore))
            }
            if (trustManager == null) {
                trustManager = systemTrustManager
            }

            val sslContext = SSLContext.getInstance("TLS")
            // A null SecureRandom makes the context use its default source.
            sslContext.init(keyManagers, arrayOf(trustManager), null)
            val socketFactory = sslContext.socketFactory

            return newConfig(socketFactory, trustManager)

        } catch (e: NoSuchAlgorithmException) {
            // Only these two checked exceptions become AssertionError; certificate or keystore
            // errors from loadKeyStore propagate as thrown.
            throw AssertionError(e)
        } catch (e: KeyManagementException) {
            throw AssertionError(e)
        }
    }

    private fun keyManagersFromStream(
        keyInputStream: InputStream? = null,
        pwd: String? = null
    ): Array<KeyManager>? {
        // Both the stream and pwd are required; if either is null, the method returns without
        // reading the stream.
        if (keyInputStream == null || pwd == null) {
            return null
        }
        try {
            //生成keyManagers
            val keyStore = KeyStore.getInstance("BKS")
            // The same password opens the BKS store and then unlocks its keys in kmf.init.
            keyStore.load(keyInputStream, pwd.toCharArray())
            val kmf =
                KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            kmf.init(keyStore, pwd.toCharArray())
            return kmf.keyManagers
        } catch (e: Exception) {
            e.stackTrace
        }
        // Reached after any exception, so the caller sees null and falls back to the certificate
        // store.
        return null
    }

    private fun keyManagersFromKeyStore(
        keyStore: KeyStore?,
        pwd: String? = null
    ): Array<KeyManager>? {
        if (keyStore == null || pwd == null) {
            return null
        }
        try {
            //生成keyManagers
            val kmf =
                KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            kmf.init(keyStore, pwd.toCharArray())
            return kmf.keyManagers
        } catch (e: Exception) {
            e.stackTrace
        }
        return null
    }

    private fun loadKeyStore(vararg certInputStream: InputStream): KeyStore? {
        // With no streams the result is null, which later makes buildConfig use the system trust
        // manager.
        if (certInputStream.isNullOrEmpty()) {
            return null
        }
        val cf = CertificateFactory.getInstance("X.509")
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // load(null, null) initialises an empty store, which is required before entries can be
        // set.
        keyStore.load(null, null)
        certInputStream.forEach {
            val cs = cf.generateCertificates(it)
            val startIndex = 0
            cs.forEachIndexed { index, certificate ->
                keyStore.setCertificateEntry((startIndex + index).toString(), certificate)
            }
            try {
                // Each stream is closed here after reading, so callers must not reuse it.
                it.close()
            } catch (e: IOException) {
                e.stackTrace
            }
        }
        return keyStore
    }

    /**
     * The trust managers returned trust exactly the certificates held in keyStore.
     */
    private fun trustManagersFromKeyStore(keyStore: KeyStore?): Array<TrustManager>? {
        if (keyStore == null) {
            return null
        }
        try {
            val tmf =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            tmf.init(keyStore)
            return tmf.trustManagers
        } catch (e: Exception) {
            e.stackTrace
        }
        return null
    }

    fun defaultConfig(): SslConfig = buildConfig()

    fun newConfig(socketFactory: SSLSocketFactory, trustManager: X509TrustManager): SslConfig {
        val config = SslConfig()
        config.setSocketFactory(socketFactory)
        config.setTrustManager(trustManager)
        return config
    }

    fun getHostnameVerifier() = hostnameVerifier

    /**
     * Both fields stay null until their setters run; newConfig sets both.
     */
    class SslConfig {
        private var socketFactory: SSLSocketFactory? = null

        private var trustManager: X509TrustManager? = null

        fun getSocketFactory(): SSLSocketFactory? {
            return socketFactory
        }

        fun getTrustManager(): X509TrustManager? {
            return trustManager
        }

        fun setSocketFactory(mSocketFactory: SSLSocketFactory) {
            this.socketFactory = mSocketFactory
        }

        fun setTrustManager(mTrustManager: X509TrustManager) {
            this.trustManager = mTrustManager
        }
    }

}
