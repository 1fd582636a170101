package auth

import com.velmebex.common.auth.data.AuthReqBody
import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthService {
    /**
     * Authorises the web login waiting on the scanned token for the signed-in user; code 1 means the
     * web page is now signed in.
     */
    @POST("oms/customer/app/auth/qrcode/login")
    fun authUserToken(
        @Body
        body: AuthReqBody
    ): Call<ResponseData<Any>>
}
