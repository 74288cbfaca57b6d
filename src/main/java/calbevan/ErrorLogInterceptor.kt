package calbevan

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Hands each failed request to errorLogger: a response that is not 2xx with its code and
 * message, an I/O failure with a null code (the failure is rethrown).
 */
class ErrorLogInterceptor(
    private val errorLogger: (url: String, head: String, code: Int?, msg: String) -> Unit
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            errorLogger(request.url.toString(), request.headers.toString(), null, e.toString())
            throw e
        }
        if (!response.isSuccessful) {
            errorLogger(request.url.toString(), request.headers.toString(), response.code, response.message)
        }
        return response
    }
}
