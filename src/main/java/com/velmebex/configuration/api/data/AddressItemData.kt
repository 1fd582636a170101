package com.velmebex.configuration.api.data

import java.io.Serializable

/** An entry of the province and city pickers. */
abstract class AddressItemData : NamedItemData, Serializable

/** A province of the address library, with its cities. */
data class ProvinceItemData(
    override val name: String,
    val code: String,
    val cities: List<CityItemData>
) : AddressItemData()

/** A city of the address library; province_name is set when the city is picked. */
data class CityItemData(
    override val name: String,
    val code: String,
    var province_name: String? = null
) : AddressItemData()
