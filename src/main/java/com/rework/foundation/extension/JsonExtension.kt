package com.rework.foundation.extension

import kotlinx.serialization.json.Json

/**
 * The JSON the app exchanges with its web pages: unknown keys are skipped, defaults are written.
 */
val jsonWithOption = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}
