package com.lanvilia.alone.base

import android.content.Context
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import com.velnelia.opalyer.antiaddictionkit.dialog.ProgressBarDialog
import calbevan.ToastUtils

/**
 * Root view of Android App
 */
interface IRootView<VM : BaseViewModel> : ViewModelStoreOwner, SavedStateRegistryOwner {
    /**
     *  Lifecycle owner of the view.
     */
    val lifecycleOwner: LifecycleOwner

    /**
     *  Context of the view, null when not attached
     */
    val context: Context?

    /**
     * Associated view model
     */
    val viewModel: VM

    /**
     * Alert for loading animation
     */
    var progressDialog: AppCompatDialog?

    /**
     *  Show toast view
     */
    fun showToast(message: String) {
        IRootViewHelper.run { showToastMessage(message) }
    }

    /**
     *  Show error message
     */
    fun showError(message: String) {
        IRootViewHelper.run { showToastMessage(message) }
    }

    /**
     * Handle the event that carries no value: the loading has finished
     */
    fun onVoidEvent() {
        IRootViewHelper.run { dismissDialog() }
    }

    /**
     * Starts responding to the view model's events
     */
    fun initRootView() {
        IRootViewHelper.run { observeEvents() }
    }

    /**
     * Initialized the default actions of page
     */
    object IRootViewHelper {
        /**
         * Show toast
         */
        @JvmStatic
        fun <VM : BaseViewModel> IRootView<VM>.showToastMessage(message: String?) {
            // Detached views and null or empty messages show nothing.
            if (context != null && !message.isNullOrEmpty()) {
                ToastUtils.getInstance().show(message)
            }
        }

        /**
         *  Respond to ViewModel's events
         */
        @JvmStatic
        fun <VM : BaseViewModel> IRootView<VM>.observeEvents() {
            // Observers are bound to lifecycleOwner, so they stop receiving once it is destroyed.
            viewModel.events.messageEvent.observe(lifecycleOwner) { message -> showToast(message) }
            viewModel.events.loadingEvent.observe(lifecycleOwner) { onVoidEvent() }
            viewModel.events.errorEvent.observe(lifecycleOwner) { message -> showError(message) }
        }

        /**
         * Replace any showing dialog with a new loading dialog while the view is resumed
         */
        @JvmStatic
        fun <VM : BaseViewModel> IRootView<VM>.showLoading(message: String) {
            // Read into a local because an interface property cannot be smart-cast to non-null.
            val context = context
            // Outside RESUMED nothing is shown and progressDialog keeps its old value.
            if (context != null && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                // Dismiss the previous dialog first so it is not left showing once its reference
                // is overwritten.
                progressDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
                progressDialog = ProgressBarDialog(context).apply {
                    showProgress()
                }
            }
        }

        /**
         * Dismiss the dialog if it is showing
         */
        @JvmStatic
        fun <VM : BaseViewModel> IRootView<VM>.dismissDialog() {
            // The reference is kept after dismissing, so repeated calls are harmless.
            progressDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        }
    }
}
