package com.velmebex.express.address

import android.app.ProgressDialog
import com.velmebex.configuration.AppConfiguration
import com.velmebex.configuration.ResourceApi
import com.velmebex.configuration.ResourceServiceImpl
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import kotlinx.coroutines.runBlocking
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import profile.AppProfileUtils
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The province picker's data while the address library is missing: asks the server for a library
 * newer than currentResVersion; when there is one, the picker loads it (updateConfigData), else it
 * lists what the local table holds. The progress dialog closes once the server has answered.
 */
internal suspend fun loadProvinceData(
    currentResVersion: String,
    alertDialog: ProgressDialog,
    fragment: AddressProvinceFragment
) {
    val resource = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(AppUrls.fetchCallUrl())
        .build()
        .create(ResourceApi::class.java)
        .getAddressResource(currentResVersion.toIntOrNull() ?: 0)
        .awaitFlashResponse()
        ?.data
    alertDialog.dismiss()
    if (resource != null && !resource.download_url.isNullOrEmpty()) {
        fragment.updateConfigData(resource.resversion.toString(), currentResVersion)
    } else {
        fragment.mAddressItemAdapter.updateData(AppConfiguration.instance().configCountryData ?: emptyList())
    }
}

/**
 * Loads the address library (off the main thread), keeps its version as "resversion" once it is in,
 * and lists its provinces in the picker.
 */
internal fun updateConfigDataTask(
    newUpdatedResVersion: String,
    currentResVersion: String,
    fragment: AddressProvinceFragment
): AnkoAsyncContext<AddressProvinceFragment>.() -> Unit = {
    val loaded = runBlocking { ResourceServiceImpl().syncAddressLib() }
    AppProfileUtils.addCustomAppProfile("resversion", if (loaded) newUpdatedResVersion else currentResVersion)
    uiThread {
        fragment.mAddressItemAdapter.updateData(AppConfiguration.instance().configCountryData ?: emptyList())
    }
}
