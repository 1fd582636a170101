package com.velmebex.configuration

import com.velmebex.common.downloadConfigResource
import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.express.address_lib.flashAppDatabaseAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import profile.AppProfileUtils
import resource.ResourceService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref

/**
 * Keeps the address library: when the server has a newer version, downloads it to the cache folder
 * ("my.txt", the file the address parser reads), loads its zones into the local address table and
 * keeps the version (app profile "resversion_address_only"); and fetches the configuration lists
 * (card types, item types ...).
 */
class ResourceServiceImpl : ResourceService {

    /**
     * On the main thread, where the version check can show its failure message; the download runs on IO.
     * The configuration lists (card types, item types ...) are fetched beside it, as the type and weight
     * page fetches them (only a code 1 answer is downloaded).
     */
    override fun syncResource() {
        GlobalScope.launch(Dispatchers.Main) {
            syncAddressLib()
        }
        GlobalScope.launch(Dispatchers.IO) {
            try {
                Retrofit.Builder().client(HttpClientProvider.getClientInstance()).addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(AppUrls.fetchCallUrl(true, "user")).build().create(IConfiguration::class.java)
                    .syncClientResource(0L).execute().body()?.takeIf { it.code == 1 }?.let { AppConfiguration.instance().downloadConfigResource(it, null) }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /** Returns true when a newer library was loaded. */
    suspend fun syncAddressLib(): Boolean {
        val version = Ref.LongRef()
        val lib = ResourceAddressLib(version, this)
        val (state, url) = lib.downloadConfig()
        if (state != 1 || url.isEmpty()) {
            return false
        }
        val file = File(ExpressApplication.instance().cacheDir, LIBRARY_FILE)
        val request = Request.Builder().url(url).build()
        return withContext(Dispatchers.IO) {
        try {
            HttpClientProvider.getClientInstance().newCall(request).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) {
                    return@withContext false
                }
                file.writeBytes(body.bytes())
            }
        } catch (e: IOException) {
            return@withContext false
        }
        flashAppDatabaseAddress.addressDao().replaceAll(lib.ergodicData(file))
        AppProfileUtils.addCustomAppProfile(VERSION_KEY, version.element.toString())
        true
        }
    }

    /** The non-empty lines of a downloaded library file, or null when it cannot be read. */
    fun readAddressLines(file: File): List<String>? {
        if (!file.isFile) {
            return null
        }
        return file.readLines(Charsets.UTF_8).map { it.trim() }.filter { it.isNotEmpty() }
    }

    companion object {
        const val LIBRARY_FILE = "my.txt"
        const val VERSION_KEY = "resversion_address_only"
    }
}
