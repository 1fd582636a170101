package com.velmebex.configuration.api.data

import java.io.Serializable

/**
 * A packing material chosen on the order screens: its id, name and size text, the unit price
 * and how many units are chosen (0: not chosen).
 */
data class MaterialData(
    val materialId: Int,
    val materialText: String?,
    val materialSize: String?,
    val materialPrice: Int,
    var materialNumber: Int
) : Serializable
