package com.velmebex.configuration

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.velmebex.core.app.ExpressApplication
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

    companion object {
        const val CONFIG_FILE = "configuration.json"

        private val shared by lazy { AppConfiguration() }

        fun instance(): AppConfiguration = shared
    }
}
