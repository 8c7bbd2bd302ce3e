package com.daltadex.antarvani.app

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * One short confirming tick. Android's own predefined tick on API 29+, a short fixed pulse below
 * that. Gated by the haptics setting; silent where there is no vibrator, and any failure is
 * swallowed.
 */
object Haptics {

    fun tick(context: Context) {
        // With haptics off, the vibrator is never looked up.
        if (!Store.settings.haptics) return
        try {
            // A missing service or a device without a vibrator returns quietly.
            val vibrator = (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)
                ?.takeIf { it.hasVibrator() } ?: return
            // The predefined tick exists only from API 29; older devices get a 12 ms one-shot at
            // default strength.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(VibrationEffect.createOneShot(12, VibrationEffect.DEFAULT_AMPLITUDE))
            }
        } catch (_: Exception) {
            // Vibration is garnish.
        }
    }
}
