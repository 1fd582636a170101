package com.velmebex.configuration.api.data

import java.io.Serializable

/**
 * An item of a configured list (e.g. a parcel type): its id and display text.
 */
data class ConfigItem(val id: Long, val text: String?) : Serializable {
    /** An item from a parcel's article_category, which is kept as an Int. */
    constructor(id: Int, text: String?) : this(id.toLong(), text)
}
