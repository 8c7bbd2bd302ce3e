package com.daltadex.antarvani.template

/** A relative date offset of [amount] [unit]s. */
data class DateOffset(val amount: Long, val unit: OffsetUnit)
