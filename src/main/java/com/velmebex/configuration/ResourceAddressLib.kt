/*
 * Fetches an address resource download link from the server, and turns a downloaded address file
 * into AddressTableItem rows. downloadConfig sends the locally stored address version and returns
 * a status code with the link. On success it also writes the server's version into a LongRef
 * passed in by the caller, so the caller reads that ref after the call returns. ergodicData then
 * reads a file through the injected service and parses it line by line.
 */
package com.velmebex.configuration

import android.util.Log

import com.velmebex.configuration.api.data.ResourceData
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.call.FlashErrorResponse
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.address_lib.AddressLibInterface
import com.velmebex.express.address_lib.AddressTableItem

import java.io.File

import kotlin.jvm.internal.Ref

import profile.AppProfileUtils

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * resversion is shared with the caller and written only by downloadConfig on success; service
 * supplies the raw lines for ergodicData.
 */
class ResourceAddressLib(
    private val resversion: Ref.LongRef,
    private val service: ResourceServiceImpl) : AddressLibInterface{

    /**
     * The first value is 1 with the URL when the server answers code 1 with a non-empty
     * download_url, 0 when a FlashErrorResponse is thrown, and 2 for every other outcome; the URL
     * is empty except in case 1.
     */
    override suspend fun downloadConfig(): Pair<Int, String> {
        val resVersion = AppProfileUtils.getCustomAppProfile("resversion_address_only")
        try {
            // When this call returns null, the base URL falls back to fetchCallUrl() with no
            // arguments.
            val newCallUrl = AppUrls.fetchCallUrl(true, "user")
            // An empty stored version is sent as 0; a non-numeric one such as "v3" makes toInt
            // throw, and the generic handler turns that into (2, "").
            val api = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(newCallUrl?:AppUrls.fetchCallUrl())
                .build()
                .create(ResourceApi::class.java)
                .getAddressResource(if (resVersion.isEmpty()) 0 else resVersion.toInt()).awaitFlashResponse(
                    shouldNotify = true,
                    cancelable = true,
                    throwError = true
                )
            api?.let {
                val downloadUrl = (it.data as? ResourceData)?.download_url
                if (it.code == 1 && !downloadUrl.isNullOrEmpty()){
                    resversion.element = (it.data as ResourceData).resversion
                    return Pair(1, downloadUrl)
                }else{
                    return Pair(2,"")
                }
            }?: kotlin.run {
                return Pair(2, "")
            }
        } catch (throwable: FlashErrorResponse) {
            // This handler comes before the generic Exception handler, so a server error response
            // yields 0 rather than 2.
            Log.e(this@ResourceAddressLib::class.java.canonicalName, throwable.errorResponse.message.toString())
            return Pair(0, "")
        } catch (e: Exception) {
            e.printStackTrace()
            return Pair(2, "")
        }
    }

    /**
     * Returns an empty list when readAddressLines gives null. Each line needs at least five "|
     * "-separated columns, and the fifth needs at least six characters, or indexing and substring
     * throw.
     */
    override suspend fun ergodicData(file: File): List<AddressTableItem> {
        val contentList = service.readAddressLines(file)
        val addressTableItemList = mutableListOf<AddressTableItem>()
        contentList?.forEach {
            val splitList = it.split("| ")
            val provinceZipCode = splitList[0]
            val provinceName = splitList[1]
            val countryCode = splitList[2]
            val provinceId = splitList[3]
            val areaId = splitList[4]
            // Prefixes of the area id of length 2, 4 and 6
            val areaIdPrefix2 = splitList[4].substring(0, 2)
            val areaIdPrefix4 = splitList[4].substring(0, 4)
            // For area id 12345678 the three prefixes are 12, 1234 and 123456.
            val areaIdPrefix6 = splitList[4].substring(0, 6)
            // The extra columns are only read for the "th" region
            val provinceThId = if("my" == "th"){
                splitList[5]
            } else {
                null
            }
            val fullAddress = if("my" == "th"){
                splitList[6]
            } else {
                null
            }
            val areaSmall = if ("my" == "th"){
                splitList[7]
            } else {
                null
            }
            addressTableItemList.add(
                AddressTableItem(
                    "my",
                    areaIdPrefix2,
                    countryCode,
                    areaIdPrefix4,
                    provinceName,
                    areaIdPrefix6,
                    provinceZipCode,
                    areaId,
                    provinceId,
                    areaSmall,
                    fullAddress,
                    provinceThId
                )
            )
        }
        return addressTableItemList
    }
}
