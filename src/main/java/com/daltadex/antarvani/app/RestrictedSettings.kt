package com.daltadex.antarvani.app

import android.content.Context
import android.os.Build
import com.daltadex.antarvani.data.InstallSource

/** Whether Android keeps the Accessibility switch locked because the app came from a file. */
object RestrictedSettings {
    fun applies(context: Context): Boolean {
        // Android restricts these settings for sideloaded apps from 13 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false
        return try {
            val source = context.packageManager.getInstallSourceInfo(context.packageName)
            InstallSource.looksRestricted(source.installingPackageName, source.initiatingPackageName)
        } catch (_: Exception) {
            false
        }
    }
}
