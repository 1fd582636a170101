package com.velmebex.core.app

/**
 * The backend the app talks to. BaseURL picks every address by this mode.
 */
enum class ServerMode {
    DEVELOP,
    TRAINING,
    ONLINE
}
