/*
 * Fetches goods prices and a user's purchase count for one goods item from the shop's HTTP API,
 * checks the real-name age before opening the pay selector, and passes each pay result on to two
 * stored callbacks. Both fetches first read the anti-addiction token. Without one, they post a
 * toast to the UI thread and call back at once with a failure value. Otherwise they build a query
 * string and start a GET. A NetCallback subclass, paired with a TypeToken subclass, receives the
 * parsed BaseResult and turns it into the caller's callback. The count callback and the login
 * callback are shared singleton state, read through the countCallback getter.
 */
package calbevan

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.reflect.TypeToken
import com.lanvilia.alone.base.IRootView
import com.lanvilia.alone.bean.MuxiGoodsInfo
import com.lanvilia.alone.pay.CgSkuDetail
import com.lanvilia.alone.pay.PaySelectClientDialog
import com.lanvilia.alone.repository.LoginRepository
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult
import com.velnelia.opalyer.antiaddictionkit.dialog.RealNameTipDialog
import com.velnelia.opalyer.antiaddictionkit.util.HttpUtil
import com.velnelia.opalyer.antiaddictionkit.util.NetCallback
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper

object PayHelper {
    private const val TAG = "DiffOfPay"

    /**
     * Receives each result as (state == 1, message) through the countCallback getter; while null,
     * results are not passed to it.
     */
    private var loginCallback: ((Boolean, String) -> Unit)? = null
    /**
     * Every pay result goes to the stored count callback and, as (success, message), to the login
     * callback, so the shop and "buyGoodsFromGoogle" hear it too. A buyer that sets one of the two
     * clears the other, so a result reaches only the buyer that asked.
     */
    internal var countCallback: ((Int, String) -> Unit)? = null
        get() = { state, msg -> field?.invoke(state, msg); loginCallback?.invoke(state == 1, msg) }

    private fun toastNotLoggedIn(context: Context) {
        Toast.makeText(context, "未登录，请先登录。", Toast.LENGTH_SHORT).show()
    }

    private fun toastNotLoggedInActivity(context: Activity) {
        Toast.makeText(context, "未登录，请先登录。", Toast.LENGTH_SHORT).show()
    }

    /**
     * Picks the toast by network state: a failed HttpUtil.checkNetStatus check means a network
     * problem, otherwise the API call itself failed.
     */
    private fun showRequestError(context: Context) {
        if (!HttpUtil.checkNetStatus()) {
            Toast.makeText(context, "网络异常, 60s后重试", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "接口调用失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns the reporting callback, which hands on to whatever setCountCallback stored last.
     */
    fun getCountCallback(): ((Int, String) -> Unit)? = countCallback

    /**
     * Calls back with null if there is no token or the request fails, otherwise with the converted
     * list; ids are joined with commas, so ["3", "7"] is sent as goodsIds=3,7.
     */
    fun fetchGoodsPrices(context: Context, id: ArrayList<String>, callback: (ArrayList<CgSkuDetail>?) -> Unit) {
        val token = CgAntiAddiction.getInstance().getToken(context)
        if (token == null || TextUtils.isEmpty(token)) {
            ThreadSwitchHelper.getInstance().doOnUiThread { toastNotLoggedIn(context) }
            // Called directly on the calling thread, unlike the toast, which is posted to the UI
            // thread.
            callback(null)
            return
        }


        val formatQueryData = HttpUtil.formatQueryData(HashMap<String, String>().apply {
            put("token", token)
            put("goodsIds", id.joinToString(","))
        })
        // A new list for each request, filled by GoodsPriceCallback and then handed to the
        // callback.
        val skuList = ArrayList<CgSkuDetail>()
        // GoodsListType supplies the full generic type BaseResult<List<MuxiGoodsInfo>> that the
        // parser needs, which a plain class reference would lose.
        HttpUtil.get("apiuser/v1/goods/findGoodsPriceByGoodsIds", formatQueryData,
                GoodsListType().type, GoodsPriceCallback(skuList, callback, context))


    }

    /**
     * Reports -1 for a missing token, a failed request or a reply that is not OK; on success the
     * reply's data is passed on as is, and it may be null.
     */
    fun fetchPurchaseCount(i: Int, context: Activity, callback: (Int?) -> Unit) {
        val params = HashMap<String, String>()
        val token = CgAntiAddiction.getInstance().getToken(context)
        if (token == null || TextUtils.isEmpty(token)) {
            ThreadSwitchHelper.getInstance().doOnUiThread { toastNotLoggedInActivity(context) }
            callback(-1)
            return
        }

        params.put("token", token)
        params.put("goodsId", i.toString())
        val formatQueryData = HttpUtil.formatQueryData(params)
        HttpUtil.get("apiuser/v1/goods/findGoodsCountByUserId", formatQueryData, PurchaseCountType().type, PurchaseCountCallback(callback, context))

    }

    /**
     * Turns each MuxiGoodsInfo into a CgSkuDetail and uses goodsName as both pkgName and title.
     */
    class GoodsPriceCallback(val list: ArrayList<CgSkuDetail>, val callback: (ArrayList<CgSkuDetail>?) -> Unit, val context: Context) : NetCallback<BaseResult<List<MuxiGoodsInfo>>> {
        override fun onStart() {

        }

        override fun onError(exception: Exception) {
            Log.d("HttpUtil", "onError$exception")
            callback(null)
            Toast.makeText(context, "获取商品信息失败", Toast.LENGTH_SHORT).show()
            // Shows a second toast after the one above, chosen by the network state.
            showRequestError(context)

        }

        override fun onNext(data: BaseResult<List<MuxiGoodsInfo>>) {
            Log.d("HttpUtil", "next$data")
            if (data.isOk) {
                // A successful reply with no data still gives the callback the list, empty rather
                // than null.
                data.data?.let { goodsList ->
                    goodsList.indices.forEach { item ->
                        val cgSkuDetail = CgSkuDetail()
                        cgSkuDetail.goodsId = goodsList[item].id.toInt()
                        cgSkuDetail.pkgName = goodsList[item].goodsName
                        cgSkuDetail.title = goodsList[item].goodsName
                        val price = goodsList[item].goodsPrice.toString()
                        // Whole prices are shown without the ".00" part
                        if (price.contains(".00")) {
                            // "12.00" becomes "12" by dropping the last three characters; "12.50"
                            // does not contain ".00", so it stays as it is.
                            cgSkuDetail.price = price.dropLast(3).toInt().toString()
                        } else {
                            cgSkuDetail.price = price
                        }
                        list.add(cgSkuDetail)
                    }

                }
                callback(list)
                return
            }
            // A reply that is not OK gives null, the same as a request error.
            callback(null)
            Toast.makeText(context, "获取商品信息失败", Toast.LENGTH_SHORT).show()

        }
    }


    class GoodsListType : TypeToken<BaseResult<List<MuxiGoodsInfo>>>()

    /**
     * Maps a reply that is not OK, or a request error, to -1, the same value fetchPurchaseCount
     * uses for a missing token.
     */
    class PurchaseCountCallback(val callback: (Int?) -> Unit, val activity: Activity) : NetCallback<BaseResult<Int>> {
        override fun onStart() {

        }

        override fun onError(exception: Exception) {
            Log.d("HttpUtil", "onError$exception")
            Toast.makeText(activity, "获取购买数量失败", Toast.LENGTH_SHORT).show()
            callback(-1)
            showRequestError(activity)

        }

        override fun onNext(data: BaseResult<Int>) {
            Log.d("HttpUtil", "next$data")
            if (data.isOk) {
                callback(data.data)
            } else {
                callback(-1)
                Toast.makeText(activity, "获取购买数量失败", Toast.LENGTH_SHORT).show()
            }
        }
    }


    class PurchaseCountType : TypeToken<BaseResult<Int>>()

    @SuppressLint("SuspiciousIndentation")
    fun showPayDialog(activity: Activity, rootView: IRootView<*>, sku: CgSkuDetail) {
        /**
         * Missing user info and an age of 0 both count as not yet verified by real name, so the
         * tip dialog opens instead of the pay selector.
         */
        var loginResult: LoginResult? = LoginRepository.getUserInfo(activity)
        var age = loginResult?.age ?: 0
        if (age == 0) {
            RealNameTipDialog(activity, false).build().show();
        } else {
            PaySelectClientDialog(activity, rootView, sku).show()
        }
    }

    fun ensureActivity(activity: AppCompatActivity) {
    }

    /**
     * Passing null stops results from reaching the login listener; the stored count callback is
     * left unchanged.
     */
    fun setLoginCallback(callback: ((Boolean, String) -> Unit)?) {
        loginCallback = callback
    }

    /**
     * Writes only the backing field; reads still return the wrapper, which also calls the login
     * callback.
     */
    fun setCountCallback(callback: ((Int, String) -> Unit)?) {
        countCallback = callback
    }

}
