package com.daltadex.antarvani.data

import kotlinx.serialization.Serializable

/** One clipboard entry: the text and when it was captured (epoch millis). */
@Serializable
data class ClipItem(val text: String, val time: Long)
