/*
 * Declares two suspending Retrofit calls on the order endpoints, each answering in a BaseResult
 * envelope.
 */
package calbevan

import com.google.gson.JsonObject
import com.lanvilia.alone.bean.PlaceOrder
import com.velnelia.cgnetwork.core.ServiceCreator
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Orders: create one for a goods, and ask the server for its status.
 */
interface OrderApi {
    /**
     * The JSON body is sent unchanged; the reply carries the new order as a PlaceOrder.
     */
    @POST("apiuser/v1/order/createOrder")
    suspend fun createOrder(@Body body: JsonObject): BaseResult<PlaceOrder>

    /**
     * orderId goes out as the query parameter orderId, and the status comes back as a plain
     * string.
     */
    @GET("apiuser/v1/order/getOrderStatus")
    suspend fun getOrderStatus(@Query("orderId") orderId: String): BaseResult<String>

    companion object {
        // Gets the implementation from the shared ServiceCreator.
        fun create(): OrderApi = ServiceCreator.get().createService(OrderApi::class.java)
    }
}
