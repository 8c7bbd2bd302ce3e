/*
 * Converts a character count into the time needed to type it at a words-per-minute speed, counting
 * five characters as a word, and renders that time as a short label or as a number-and-caption
 * pair. seconds does the conversion and label chains it into format; bigParts and count are
 * separate display helpers.
 */
package com.daltadex.antarvani.data

import java.util.Locale

object TimeSaved {

    private const val CHARS_PER_WORD = 5.0

    /**
     * DEFAULT_WPM is one of these speeds and is also the fallback when wpm is not positive.
     */
    val SPEEDS: List<Int> = listOf(25, 35, 50)

    const val DEFAULT_WPM: Int = 35

    fun seconds(chars: Long, wpm: Int): Long {
        val speed = if (wpm > 0) wpm else DEFAULT_WPM
        val charsPerSecond = (speed * CHARS_PER_WORD) / 60.0
        // At 35 wpm that is 175 chars per minute, about 2.92 per second, so 1000 chars round to
        // 343 seconds.
        return Math.round(chars / charsPerSecond)
    }

    fun format(totalSeconds: Long): String {
        val s = totalSeconds.coerceAtLeast(0)
        return when {
            s < 60 -> "$s sec"
            // Minutes and hours truncate: 3599 s shows as 59 min, 3725 s as 1h 2m.
            s < 3600 -> "${s / 60} min"
            else -> {
                val h = s / 3600
                val m = (s % 3600) / 60
                "${h}h ${m}m"
            }
        }
    }

    fun label(chars: Long, wpm: Int): String = format(seconds(chars, wpm))

    fun bigParts(totalSeconds: Long): Pair<String, String> {
        val s = totalSeconds.coerceAtLeast(0)
        return when {
            s < 60 -> Pair(s.toString(), if (s == 1L) "second saved" else "seconds saved")
            s < 3600 -> {
                val m = s / 60
                Pair(m.toString(), if (m == 1L) "minute saved" else "minutes saved")
            }
            else -> {
                // Hours rounded to tenths; one decimal only below ten hours.
                val tenths = Math.round(s / 360.0)
                // 5400 s gives 15 tenths and shows 1.5; 3600 s gives 10 and shows 1, which selects
                // the singular caption; 40000 s gives 111, past ten hours, so it shows 11.
                val frac = tenths % 10
                val number = if (frac != 0L && tenths < 100) "${tenths / 10}.$frac"
                else Math.round(tenths / 10.0).toString()
                Pair(number, if (number == "1") "hour saved" else "hours saved")
            }
        }
    }

    /**
     * Locale.US fixes comma grouping whatever the device locale, e.g. 1234567 becomes 1,234,567.
     */
    fun count(n: Long): String = "%,d".format(Locale.US, n)
}
