package com.daltadex.antarvani.app

/** What the dashboard shows. */
class HomeData(
    val shortcuts: Int,
    val on: Boolean,
    val empty: Boolean,
    val savedSeconds: Long,
    val savedLabel: String,
    val week: List<Int>,
    val expansions: Long,
    val chars: Long,
    val top: List<TopItem>,
    val tryIt: String,
)
