package com.daltadex.antarvani.template

/** The current date, shifted by [offset] if present, formatted by [format] if present. */
data class DateNode(
    val offset: DateOffset?,
    val format: String?,
) : Node
