/*
 * A base ViewModel that runs a suspending request as a Flow of ResResponse and reports its
 * progress through shared UI events. The request block runs on Dispatchers.Default inside apiCall,
 * then handleResponse sends loading and error events before the result is emitted. When collection
 * starts, a loading message is posted at once or after a delay, and the optional onStart callback
 * runs on the main thread. When collection ends, any pending delayed message is cancelled, and
 * then the complete callback runs on the main thread.
 */
package com.lanvilia.alone.base

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velnelia.cgnetwork.core.ResResponse
import com.velnelia.cgnetwork.core.apiCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import calbevan.RequestParams

open class BaseViewModel(private val saveHandle: SavedStateHandle) : ViewModel() {

    @Volatile
    private var cleared = false

    val events: Events by lazy { Events() }

    /**
     * Groups three event channels, and each one is created only on first access.
     */
    inner class Events {
        val messageEvent: ViewModelEvent<String> by lazy { ViewModelEvent() }
        val loadingEvent: ViewModelEvent<Void> by lazy { ViewModelEvent() }
        val errorEvent: ViewModelEvent<String> by lazy { ViewModelEvent() }
    }

    /**
     * Callers use this entry point with the defaults, while subclasses can override
     * doRequestHandle to change the pipeline.
     */
    fun <T : Any> doRequest(
        builder: RequestParams = RequestParams(),
        onStart: (() -> Unit) = {},
        complete: () -> Unit = {},
        block: suspend CoroutineScope.() -> T
    ): Flow<ResResponse<T>> {
        return doRequestHandle(builder, onStart, complete, block)
    }

    private fun invokeAction(action: () -> Unit) {
        action.invoke()
    }

    // Response handle
    private fun <T : Any> handleResponse(mc: RequestParams, response: ResResponse<T?>) {
        // This fires once the response has arrived, for both success and error.
        if (mc.isShowLoading()) {
            events.loadingEvent.sendEvent()
        }

        if (response is ResResponse.Error) {
            // handleError runs only when the params report that the error has not already been
            // handled.
            if (!mc.isErrorHandled()) {
                mc.handleError()
            }
            if (mc.isShowErrorMessage())
                events.errorEvent.postValue(response.error.toString())

        }
    }

    protected open fun <T : Any> doRequestHandle(
        builder: RequestParams,
        onStart: () -> Unit,
        complete: () -> Unit,
        block: suspend CoroutineScope.() -> T
    ): Flow<ResResponse<T>> {
        // The job is kept so that onCompletion can cancel a delayed message that has not fired
        // yet. For example, with a 500 ms delay and a 200 ms response, the message is never
        // posted.
        var loadingJob: Job? = null
        var statueJob: Job? = null

        return flow<ResResponse<T>> {
            val request = apiCall {
                withContext(Dispatchers.Default) {
                    block()
                }
            }
            // Events are sent before the value is emitted, so they always come before collectors
            // receive the response.
            handleResponse(builder, request)
            this.emit(request)
        }.flowOn(Dispatchers.Default)
            .onStart {
                if (builder.isShowLoading()) {
                    if (builder.isDelayLoading()) {
                        loadingJob = viewModelScope.launch {
                            delay(builder.loadingDelay())
                            events.messageEvent.postValue(builder.loadingMessage())
                        }
                    } else {
                        events.messageEvent.postValue(builder.loadingMessage())
                    }
                }

                // The callback is launched on Dispatchers.Main.immediate, so it runs on the main
                // thread whichever dispatcher collects the flow.
                viewModelScope.launch(Dispatchers.Main.immediate) {
                    onStart()
                }
            }
            .onCompletion {
                // This blocks until the loading job has been cancelled and has finished, so no
                // message can be posted after completion.
                runBlocking {
                    loadingJob?.cancelAndJoin()
                    statueJob?.cancelAndJoin()
                }

                viewModelScope.launch(Dispatchers.Main.immediate) {
                    invokeAction(complete)
                }
            }
    }

    override fun onCleared() {
        super.onCleared()
        cleared = true
    }
}
