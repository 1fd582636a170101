package com.velmebex.core.net

/**
 * Where a code handler looks for its code: BIZ in the code of a successful body, NET in the code
 * of an error response.
 */
enum class CodeType {
    BIZ,
    NET
}
