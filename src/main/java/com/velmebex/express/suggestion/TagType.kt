package com.velmebex.express.suggestion

/**
 * Which types to fetch: "1" suggestion, "2" complaint, "3" report.
 */
data class TagType(val tag: String)
