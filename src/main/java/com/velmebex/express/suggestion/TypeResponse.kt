package com.velmebex.express.suggestion

/**
 * The types of one kind of feedback: the complaint screen reads them as type (with sub types),
 * the suggestion screen as list.
 */
data class TypeResponse(
    val type: List<TypeInfo>,
    val list: ArrayList<TypeInfo>
)
