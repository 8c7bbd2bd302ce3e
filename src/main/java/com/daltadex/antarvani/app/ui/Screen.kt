package com.daltadex.antarvani.app.ui

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController

/** Adopt edge-to-edge presentation: draw behind the bars and deliver the window insets
 *  to [onInsets].
 *
 *  Insets are read against [root]. The bottom inset is the larger of the system-bar and
 *  keyboard insets, never their sum. */
fun Activity.edgeToEdge(root: View, onInsets: (Insets) -> Unit) {
    // only on API 30 and up
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
    // Without this the decor pads the content itself, and the insets here would double that gap.
    window.setDecorFitsSystemWindows(false)
    root.setOnApplyWindowInsetsListener { _, insets ->
        val sys = insets.getInsets(WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout())
        val ime = insets.getInsets(WindowInsets.Type.ime())
        // The keyboard inset already covers the navigation bar. With nav 48 and ime 300 the bottom
        // is 300, not 348.
        onInsets(Insets(sys.top, maxOf(sys.bottom, ime.bottom)))
        // Returned unconsumed so child views still receive the insets.
        insets
    }
    // Forces a dispatch so the listener fires even if insets were already applied before it was
    // attached.
    root.requestApplyInsets()
}

/** Tint the status- and navigation-bar icons dark or light — the controller may be null,
 *  hence the guard. */
fun Activity.darkIcons(on: Boolean) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
    window.insetsController?.setSystemBarsAppearance(
        if (on) WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS else 0,
        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
    )
}
