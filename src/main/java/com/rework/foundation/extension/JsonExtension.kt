package com.rework.foundation.extension

import kotlinx.serialization.json.Json

/**
 * The JSON the app exchanges with its web pages: unknown keys are ignored and defaults written.
 */
val jsonWithOption = Json {
    // Extra fields from a page do not make decoding fail.
    ignoreUnknownKeys = true
    // Fields left at their default are still written, so pages see every key.
    encodeDefaults = true
}
