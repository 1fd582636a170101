package com.velmebex.express.suggestion

/**
 * A type (tag) a suggestion or complaint is filed under; a complaint type may have sub types.
 */
data class TypeInfo(
    val id: Int,
    val type_info: String,
    val sub_list: List<TypeInfo>
)
