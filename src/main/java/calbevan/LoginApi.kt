/*
 * Declares the suspending Retrofit login call; the JSON body is sent as given, and the reply comes
 * wrapped in BaseResult carrying a LoginResult.
 */
package calbevan

import com.google.gson.JsonObject
import com.velnelia.cgnetwork.core.ServiceCreator
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Server login with a TapTap account's token.
 */
interface LoginApi {
    @POST("apiuser/v1/independent/user/taptapLogin")
    suspend fun login(@Body body: JsonObject): BaseResult<LoginResult>

    companion object {
        // Gets the implementation of this interface from the shared ServiceCreator.
        fun create(): LoginApi = ServiceCreator.get().createService(LoginApi::class.java)
    }
}
