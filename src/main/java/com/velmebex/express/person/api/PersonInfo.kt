package com.velmebex.express.person.api

/**
 * 用户基本信息
 */
data class PersonInfo(
    val email: String?,
    val mobile: String,
    val register_cod_enabled: Boolean
)
