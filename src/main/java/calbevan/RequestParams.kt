package calbevan

/**
 * How a view-model request shows itself: a loading message (after a short delay) and the error
 * message of a failed request.
 */
class RequestParams(
    private val showLoading: Boolean = false,
    private val showErrorMessage: Boolean = true
) {
    private var errorHandled = false

    fun isShowLoading(): Boolean = showLoading

    fun isErrorHandled(): Boolean = errorHandled

    fun handleError() {
        errorHandled = true
    }

    fun isShowErrorMessage(): Boolean = showErrorMessage

    fun isDelayLoading(): Boolean = loadingDelay() > 0

    fun loadingDelay(): Long = 500L

    fun loadingMessage(): String = "加载中..."
}
