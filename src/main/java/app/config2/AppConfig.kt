/*
 * Compile-time constants for the app: a connect timeout in milliseconds, four boolean feature
 * flags, a range cap and two strings.
 */
package app.config2

object AppConfig {
    const val CONNECT_TIMEOUT_MS = 7_000
    const val FEATURE_ONE_ENABLED = true
    const val FEATURE_TWO_ENABLED = false
    const val FEATURE_THREE_ENABLED = true
    const val FEATURE_FOUR_ENABLED = false
    const val MAX_RANGE = 50_000
    const val PREFIX = "MY"
    const val SUPPORT_PHONE = "010 0000 0000"
}
