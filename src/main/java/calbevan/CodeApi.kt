package calbevan

import com.google.gson.JsonObject
import com.velnelia.cgnetwork.core.ServiceCreator
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Opens (type 1) and closes (type 0) the device's game session on the server.
 */
interface CodeApi {
    @POST("apiuser/v1/code/sendCode")
    suspend fun send(@Body body: JsonObject): BaseResult<String>

    companion object {
        fun create(): CodeApi = ServiceCreator.get().createService(CodeApi::class.java)
    }
}
