/*
 * Shows a list of goods for sale and opens a payment dialog for whichever row's buy button is
 * tapped. start() saves an InteractCallback in a static field, and onDestroy fires it with an
 * empty JSONObject, then clears it. Goods load once, 500 ms after the first onResume, through
 * PayHelper.fetchGoodsPrices into ShopAdapter. The login callback set in onCreate shows any
 * message and closes the screen on success; onDestroy unregisters it.
 */
package com.lanvilia.alone.pay

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateViewModelFactory
import com.engine.openglesengine.base.InteractCallback
import com.lanvilia.alone.R
import com.lanvilia.alone.base.BaseViewModel
import com.lanvilia.alone.base.IRootView
import com.lanvilia.alone.databinding.ActivityShopBinding
import com.lanvilia.alone.vm.MainVm
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper
import calbevan.ContextSource
import calbevan.PayHelper
import org.json.JSONObject

class ShopActivity : AppCompatActivity(), IRootView<BaseViewModel> {
    private val binding by lazy { ActivityShopBinding.inflate(LayoutInflater.from(this)) }
    private val adapter by lazy { ShopAdapter() }
    /**
     * The factory gets the application plus this activity as saved-state owner, so the MainVm can
     * read saved state.
     */
    override val viewModel: MainVm by viewModels {
        SavedStateViewModelFactory(ContextSource.application, this)
    }
    override val lifecycleOwner: LifecycleOwner = this
    private var dialog: AppCompatDialog? = null
    /**
     * Backed by the private dialog field, so the progress dialog that IRootView reads and writes
     * lives on this activity.
     */
    override var progressDialog: AppCompatDialog?
        get() = dialog
        set(value) {
            dialog = value
        }
    /**
     * Keeps the goods load to the first onResume only, not every return to the foreground.
     */
    private var initialized = false

    companion object {

        /**
         * Static, so it is shared across instances; each start() call overwrites it, and only the
         * latest callback is notified.
         */
        private var callback: InteractCallback? = null

        fun start(context: Context, callback: InteractCallback?) {
            this.callback = callback
            val intent = Intent(context, ShopActivity::class.java)
            context.startActivity(intent)
        }
    }

    override val context: Context
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initRootView()
        setContentView(binding.root)
        binding.recyclerView.adapter = adapter
        // Registering tv_buy makes the child-click listener below fire only for the buy button in
        // each row.
        adapter.addChildClickViewIds(R.id.tv_buy)

        binding.imgBack.setOnClickListener {
            finish()
        }

        PayHelper.setCountCallback(null)
        PayHelper.setLoginCallback { isOk, msg ->
            try {
                // Toast and finish run on the main thread; an empty message shows no toast, and a
                // false isOk keeps the shop open.
                runOnUiThread {
                    if (msg.isNotEmpty()) Toast.makeText(this@ShopActivity, msg, Toast.LENGTH_SHORT).show()
                    if (isOk) {
                        finish()
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        adapter.setOnItemChildClickListener { _, _, position ->
            val item = adapter.getItem(position)
            PayHelper.showPayDialog(this, this, item)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!initialized) {
            initialized = true
            // Runs once, 500 ms after the first resume, on the UI thread through
            // ThreadSwitchHelper.
            ThreadSwitchHelper.getInstance().doOnUiThread({
                loadSkuList()
            }, 500)
        }
    }

    private fun loadSkuList() {
        val skuIds = ArrayList<String>()
        // fetchGoodsPrices receives an empty id list, and the list its callback delivers replaces
        // the adapter's data outright.
        PayHelper.fetchGoodsPrices(this, skuIds) { list ->
            adapter.setNewInstance(list)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Notifies the caller with an empty JSONObject on every destroy, then nulls the field so a
        // later destroy cannot notify it twice.
        callback?.callback(JSONObject())
        callback = null
        PayHelper.setLoginCallback(null)
    }

}
