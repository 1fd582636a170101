package com.velmebex.express.network

import android.content.Context
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.express.network.qualifiers.APPRetrofit
import com.velmebex.express.network.qualifiers.AutoUserRetrofit
import com.velmebex.express.network.qualifiers.FLPRetrofit
import com.velmebex.express.network.qualifiers.FcpImageRetrofit
import com.velmebex.express.network.qualifiers.FcpRetrofit
import com.velmebex.express.network.qualifiers.FlashDeskRetrofit
import com.velmebex.express.network.qualifiers.FlashGetWayRetrofit
import com.velmebex.express.network.qualifiers.IntegralRetrofit
import com.velmebex.express.network.qualifiers.KAUserRetrofit
import com.velmebex.express.network.qualifiers.PHPRetrofit
import com.velmebex.express.network.qualifiers.PUBRetrofit
import com.velmebex.express.network.qualifiers.UserRetrofit
import com.velmebex.express.user.api.UserCacheService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Named
import javax.inject.Singleton

/**
 * The app's network: one OkHttpClient (the shared client of HttpClientProvider, with this module's
 * interceptors) and a Retrofit for each API host. Every base URL comes from AppUrls, so it follows the
 * server mode, and the setting velmebex.server.url when it is set.
 */
@Module
@InstallIn(dagger.hilt.components.SingletonComponent::class)
class NetworkModule {

    /** The session header from the given user cache (see SessionInterceptor). */
    @Provides
    @Singleton
    @Named(INTERCEPTORS)
    fun provideInterceptors(userCacheService: UserCacheService): ArrayList<Interceptor> =
        arrayListOf(SessionInterceptor { userCacheService })

    @Provides
    @Singleton
    @Named(NETWORK_INTERCEPTORS)
    fun provideNetworkInterceptors(): ArrayList<Interceptor> = arrayListOf()

    /**
     * Shares the pool and threads of HttpClientProvider's client; the given interceptors take the
     * place of its own session interceptor.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        @ApplicationContext context: Context,
        @Named(INTERCEPTORS) interceptors: ArrayList<Interceptor>,
        @Named(NETWORK_INTERCEPTORS) networkInterceptors: ArrayList<Interceptor>
    ): OkHttpClient = HttpClientProvider.getClientInstance().newBuilder().apply {
        interceptors().clear()
        interceptors().addAll(interceptors)
        networkInterceptors().addAll(networkInterceptors)
    }.build()

    @Provides
    @APPRetrofit
    fun provideAppRetrofit(client: OkHttpClient): Retrofit = retrofit(client, "app")

    /** The API of whoever is signed in: the KA host for a KA user, the user host otherwise. */
    @Provides
    @AutoUserRetrofit
    fun provideAutoUserRetrofit(client: OkHttpClient, userCacheService: UserCacheService): Retrofit =
        retrofit(client, if (userCacheService.kaUser() != null) "ka" else "user")

    @Provides
    @PUBRetrofit
    fun providePubRetrofit(client: OkHttpClient): Retrofit = retrofit(client, "pub")

    @Provides
    @FcpRetrofit
    fun provideFcpRetrofit(client: OkHttpClient): Retrofit = retrofit(client, "credit")

    @Provides
    @FcpImageRetrofit
    fun provideFcpImageRetrofit(client: OkHttpClient): Retrofit = retrofit(client, "credit_image")

    @Provides
    @FlashDeskRetrofit
    fun provideFlashDeskRetrofit(client: OkHttpClient): Retrofit = retrofit(client, "flashdesk")

    @Provides
    @FlashGetWayRetrofit
    fun provideFlashGetWayRetrofit(client: OkHttpClient): Retrofit = retrofit(client, "getway")

    @Provides
    @FLPRetrofit
    fun provideFlpRetrofit(client: OkHttpClient): Retrofit = retrofit(client, "flp")

    @Provides
    @IntegralRetrofit
    fun provideIntegralRetrofit(client: OkHttpClient): Retrofit = retrofit(client, "integral")

    @Provides
    @KAUserRetrofit
    fun provideKaUserRetrofit(client: OkHttpClient): Retrofit = retrofit(client, "ka")

    @Provides
    @PHPRetrofit
    fun providePhpRetrofit(client: OkHttpClient): Retrofit = retrofit(client, "php")

    @Provides
    @UserRetrofit
    fun provideUserRetrofit(client: OkHttpClient): Retrofit = retrofit(client, "user")

    private fun retrofit(client: OkHttpClient, urlType: String): Retrofit = Retrofit.Builder()
        .client(client)
        .baseUrl(AppUrls.fetchCallUrl(true, urlType))
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    companion object {
        const val INTERCEPTORS = "interceptors"
        const val NETWORK_INTERCEPTORS = "networkInterceptors"
    }
}
