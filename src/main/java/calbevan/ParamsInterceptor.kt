package calbevan

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the common parameters to each request. The handlers get the method, the URL and the
 * request's current parameters:
 * - headers: headers set on every request;
 * - urlParamsHandler: query parameters added to the URL;
 * - bodyParamsHandler (also gets the query parameters): the fields a form body is sent with;
 * - responseParamsHandler (gets the response headers): headers set on the response.
 */
class ParamsInterceptor(
    private val headers: () -> Map<String, String>,
    private val urlParamsHandler: (String, String, Map<String, String>) -> Map<String, String>,
    private val responseParamsHandler: (String, String, Map<String, String>) -> Map<String, String>,
    private val bodyParamsHandler: (String, String, Map<String, String>, Map<String, String>) -> Map<String, String>
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val method = request.method
        val url = request.url.toString()
        val builder = request.newBuilder()
        headers().forEach { (name, value) -> builder.header(name, value) }

        val query = request.url.queryParameterNames.associateWith { request.url.queryParameter(it) ?: "" }
        val urlBuilder = request.url.newBuilder()
        urlParamsHandler(method, url, query).forEach { (name, value) -> urlBuilder.setQueryParameter(name, value) }
        builder.url(urlBuilder.build())

        val body = request.body
        if (body is FormBody) {
            val fields = (0 until body.size).associate { body.name(it) to body.value(it) }
            val form = FormBody.Builder()
            bodyParamsHandler(method, url, fields, query).forEach { (name, value) -> form.add(name, value) }
            builder.method(method, form.build())
        }

        val response = chain.proceed(builder.build())
        val responseHeaders = response.headers.names().associateWith { response.header(it) ?: "" }
        val extra = responseParamsHandler(method, url, responseHeaders)
        if (extra.isEmpty()) return response
        return response.newBuilder().apply { extra.forEach { (name, value) -> header(name, value) } }.build()
    }
}
