package banner

import com.velmebex.common.banner.data.BannerData
import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.http.GET

interface BannerApi {
    /** The banners online now, for guests and signed-in users alike. */
    @GET("oms/customer/app/banner/list")
    fun getBanners(): Call<ResponseData<BannerData>>
}
