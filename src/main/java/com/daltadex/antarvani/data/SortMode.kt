package com.daltadex.antarvani.data

/** Library sort mode: by name, or most used first. */
enum class SortMode { NAME, MOST_USED }
