package com.daltadex.antarvani.app

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.provider.Settings

/** The clipboard's first item as text, or "" when there is none or it cannot be read. */
fun readClipboardText(context: Context): String = try {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(context)?.toString().orEmpty()
} catch (_: Exception) {
    ""
}

/** Whether the user has switched Antarvani on under Accessibility. */
fun isAccessibilityServiceOn(context: Context): Boolean {
    val own = ComponentName(context, AntarvaniService::class.java)
    val enabled = Settings.Secure.getString(
        context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
    ) ?: return false
    return enabled.split(':').any { ComponentName.unflattenFromString(it) == own }
}
