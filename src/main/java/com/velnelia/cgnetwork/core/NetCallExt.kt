/*
 * Runs a suspending request block on a dispatcher and returns its outcome as a ResResponse, so
 * callers get failures as values rather than exceptions from the block. apiCall wraps a result in
 * Success. On a Throwable, failureResponse maps the exception type to an Error built from a
 * ResCode, and httpApiException refines HTTP status codes, checking connectivity for server-side
 * statuses. The builder from ServiceCreator supplies two hooks: one is told of each ApiException,
 * and the other decides whether an SSL handshake failure ends the call or runs the whole apiCall
 * again.
 */
package com.velnelia.cgnetwork.core

import com.blankj.utilcode.util.LogUtils
import com.google.gson.JsonIOException
import com.google.gson.JsonParseException
import com.velnelia.cgnetwork.core.bean.ResCode
import com.velnelia.cgnetwork.core.exception.ApiException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import calbevan.NetworkState
import org.json.JSONException
import retrofit2.HttpException

suspend fun <T : Any> apiCall(
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    block: suspend () -> T
): ResResponse<T> {
    return withContext(dispatcher) {
        // runCatching catches every Throwable thrown by block, so any failure reaches getOrElse
        // below.
        kotlin.runCatching {
            ResResponse.Success(block())
        }.getOrElse {
            // failureResponse can call apiCall again for SSL failures, so this call may nest.
            val resResponse = failureResponse(it,dispatcher,block)
            // Stack traces are printed only for failures that are not ApiException; an
            // ApiException goes to the builder's exceptionHandler inside failureResponse.
            if ((it !is ApiException)) {
                it.printStackTrace()
            }
            if (resResponse is ResResponse.Error){
                LogUtils.i("resResponse error: ${resResponse.code} + ${resResponse.error}")
            }
            return@withContext resResponse
        }
    }
}

private suspend fun <T : Any> failureResponse(
    it: Throwable,
    dispatcher: CoroutineDispatcher,
    block: suspend () -> T
):ResResponse<T>{
    // Branch order matters because SocketTimeoutException, SSLHandshakeException and
    // ConnectException are all IOException subclasses. For example, a SocketTimeoutException gives
    // TIME_OUT because its branch is checked before the IOException branch.
    return when (it) {
        is HttpException -> {
            val code = it.code()
            // The Error code comes from the mapped ApiException, not the raw status. For example,
            // a 404 while connected gives the SERVICE_ERROR code.
            val httpApiException = httpApiException(it, code)
            LogUtils.i("HttpException error: $code + ${it.message()}")
            ResResponse.Error(
                httpApiException.code(), httpApiException
            )
        }
        is SocketTimeoutException -> {
            ResResponse.Error(
                ResCode.TIME_OUT.code,
                ApiException(ResCode.TIME_OUT.code, ResCode.TIME_OUT.message)
            )
        }
        is ApiException -> {
            // This is the only branch that notifies exceptionHandler, and it does so before the
            // Error is built.
            ServiceCreator.get().getBuilder().exceptionHandler.invoke(it)
            ResResponse.Error(it.code(), it)
        }
        is JsonIOException, is JSONException, is JsonParseException -> {
            ResResponse.Error(
                ResCode.PARSE_ERROR.code,
                ApiException(ResCode.PARSE_ERROR.code, ResCode.PARSE_ERROR.message)
            )
        }
        is SSLHandshakeException -> {
            // If the hook returns true, the call ends with SSL_ERROR. If it returns false, apiCall
            // is rerun with the same dispatcher and block, and this repeats for as long as the
            // hook keeps returning false.
            val stop = ServiceCreator.get().getBuilder().interceptSslException.invoke()
            return if (stop) {
                ResResponse.Error(
                    ResCode.SSL_ERROR.code,
                    ApiException(ResCode.SSL_ERROR.code, ResCode.SSL_ERROR.message)
                )
            } else {
                // Retry the call unless the handler asked to stop
                apiCall(dispatcher, block)
            }
        }
        is ConnectException, is IOException -> {
            // Any IOException not matched by an earlier branch lands here, including
            // ConnectException itself.
            ResResponse.Error(
                ResCode.NETWORK_ERROR.code,
                ApiException(ResCode.NETWORK_ERROR.code, ResCode.NETWORK_ERROR.message)
            )
        }
        else -> {
            ResResponse.Error(
                ResCode.UNKNOWN_ERROR.code,
                ApiException(ResCode.UNKNOWN_ERROR.code, ResCode.UNKNOWN_ERROR.message)
            )
        }
    }
}

/**
 * Turns an HTTP status into an ApiException. For example, 403 gives UNAUTHORIZED with " code:403"
 * appended to its message.
 */
private fun httpApiException(it: HttpException, code: Int): ApiException {
    var exception: ApiException
    exception = when (code) {
        401, 403 -> ApiException(
            ResCode.UNAUTHORIZED.code,
            ResCode.UNAUTHORIZED.message.toString() + " code:" + code
        )
        408, 500, 404, 502, 503, 504 -> {
            // The same 503 yields SERVICE_ERROR when NetworkState reports a connection and
            // NETWORK_ERROR when it does not.
            if (NetworkState.isConnected()) {
                ApiException(
                    ResCode.SERVICE_ERROR.code,
                    "code:" + code + "," + ResCode.SERVICE_ERROR.message + " "
                )
            } else {
                ApiException(
                    ResCode.NETWORK_ERROR.code,
                    ResCode.NETWORK_ERROR.message
                )
            }
        }
        else -> {
            // response() and its reason phrase may be null. Only the exact phrases "timeout" and
            // "SSL handshake timed out" map to TIME_OUT. Any other phrase, an empty one or null
            // gives NETWORK_ERROR; for example, 400 with "Bad Request" gives NETWORK_ERROR.
            val msg = it.response()?.message()
            if (msg != null && msg.isNotEmpty()) {
                when (msg) {
                    "timeout", "SSL handshake timed out" -> {
                        ApiException(
                            ResCode.TIME_OUT.code,
                            ResCode.TIME_OUT.message
                        )
                    }
                    else -> {
                        ApiException(
                            ResCode.NETWORK_ERROR.code,
                            ResCode.NETWORK_ERROR.message
                        )
                    }
                }
            } else {
                ApiException(
                    ResCode.NETWORK_ERROR.code,
                    ResCode.NETWORK_ERROR.message
                )
            }
        }
    }
    return exception
}
