package com.velmebex.configuration

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.velmebex.configuration.api.data.CancelReason
import com.velmebex.configuration.api.data.CityItemData
import com.velmebex.configuration.api.data.ProvinceItemData
import com.velmebex.configuration.api.data.ConfigItem
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.address_lib.flashAppDatabaseAddress
import com.velmebex.identity.data.CardTypeItem
import java.io.File

/**
 * The app's configuration lists (card types, categories ...), kept as the configuration resource the
 * server hands out: a JSON object whose keys name the lists, each list holding items {code, name}.
 */
class AppConfiguration private constructor() {

    /** The configuration file, in the app's files folder. */
    private fun configFile(): File = File(ExpressApplication.instance().filesDir, CONFIG_FILE)

    private fun config(): JsonObject? {
        val file = configFile()
        if (!file.exists()) {
            return null
        }
        return JsonParser.parseString(file.readText()).takeIf { it.isJsonObject }?.asJsonObject
    }

    /** The document types of the list named key, or null when the configuration lacks it. */
    fun getCardTypeList(key: String): List<CardTypeItem>? {
        val list = config()?.get(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: return null
        return list.map {
            val item = it.asJsonObject
            CardTypeItem(item.get("code").asInt, item.get("name").asString)
        }
    }

    /** The cancel reasons (or courier complaint categories) of the list named key, or null when the configuration lacks it. */
    fun getCancelReasonList(key: String): List<CancelReason>? {
        val list = config()?.get(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: return null
        return list.map {
            val item = it.asJsonObject
            CancelReason(item.get("code").asInt, item.get("name").asString)
        }
    }

    /** The items (parcel types, beneficiary relationships ...) of the list named key, or null when the configuration lacks it. */
    fun getConfigItemListFromJson(key: String): List<ConfigItem>? {
        val list = config()?.get(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: return null
        return list.map {
            val item = it.asJsonObject
            ConfigItem(item.get("code").asLong, item.get("name").asString)
        }
    }

    /**
     * The provinces of the country with their cities, in the order of the local address table, or null
     * while the table is empty (the address library is not loaded yet).
     */
    val configCountryData: List<ProvinceItemData>?
        get() {
            val dao = flashAppDatabaseAddress.addressDao()
            val rows = dao.queryPageItems(0, dao.count())
            if (rows.isEmpty()) {
                return null
            }
            return rows.groupBy { it.province_code }.map { (code, zones) ->
                val cities = zones.distinctBy { it.city_code }.map { CityItemData(it.city_name, it.city_code) }
                ProvinceItemData(zones[0].province_name, code, cities)
            }
        }

    companion object {
        const val CONFIG_FILE = "configuration.json"

        private val shared by lazy { AppConfiguration() }

        fun instance(): AppConfiguration = shared
    }
}
