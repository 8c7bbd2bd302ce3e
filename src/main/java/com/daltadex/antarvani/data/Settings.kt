package com.daltadex.antarvani.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The complete user settings, serialized as one JSON blob. Missing fields
 * decode to their defaults.
 */
@Serializable
data class Settings(
    val triggerMode: TriggerMode = TriggerMode.ON_DELIMITER,
    val excludedPackages: Set<String> = emptySet(),
    val smartCase: Boolean = true,
    val suggestions: Boolean = true,
    val panelNotification: Boolean = true,
    val sortMode: SortMode = SortMode.NAME,
    val haptics: Boolean = true,
    val saveCopied: Boolean = true,
    val typingWpm: Int = TimeSaved.DEFAULT_WPM,
    val theme: AppTheme = AppTheme.INK,
) {
    /** Flips [pkg] in or out of [excludedPackages]. */
    fun withExcluded(pkg: String, excluded: Boolean): Settings =
        copy(excludedPackages = if (excluded) excludedPackages + pkg else excludedPackages - pkg)

    /** JSON encoding of these settings. */
    fun toJson(): String = codec.encodeToString(serializer(), this)

    companion object {
        /** Ignores unknown keys, encodes defaults and coerces invalid values to defaults. */
        private val codec = Json {
            // Keys this class doesn't declare are skipped instead of failing the decode.
            ignoreUnknownKeys = true
            // Unchanged settings are still written, so the stored JSON lists every field.
            encodeDefaults = true
            // An unrecognised enum name or a null in a non-null field takes that property's
            // default, so one bad value doesn't discard the whole blob.
            coerceInputValues = true
        }

        /** Decodes [json], defaulting every setting if the blob is missing or unreadable. */
        fun fromJson(json: String?): Settings {
            // Blank input would only throw in the decoder.
            if (json.isNullOrBlank()) return Settings()
            return try {
                 codec.decodeFromString(serializer(), json)
            } catch (e: Exception) {
                // A corrupt blob falls back to defaults.
                Settings()
            }
        }
    }
}
