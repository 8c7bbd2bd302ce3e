package com.daltadex.antarvani.data

/**
 * Advisory detection of an install from an untrusted source.
 *
 * These helpers are pure and carry no Android-framework dependency; the caller passes the
 * installing and initiating packages and asks here whether to surface a notice.
 */
object InstallSource {

    /**
     * Trusted installers / storefronts. An unknown package is treated as restricted.
     */
    private val TRUSTED: Set<String> = setOf(
        "com.android.shell",                 // adb install (developer)
        "com.android.vending",               // Google Play
        "com.sec.android.app.samsungapps",   // Samsung Galaxy Store
        "com.heytap.market",                 // Oppo/OnePlus
        "com.oppo.market",
        "com.xiaomi.mipicks",                // Xiaomi GetApps
        "com.amazon.venezia",                // Amazon Appstore
        "com.huawei.appmarket",              // Huawei AppGallery
    )

    /**
     * True when [initiating] — or, if it is null, [installing] — is not a trusted installer.
     * With neither package known, returns false.
     */
    fun looksRestricted(installing: String?, initiating: String?): Boolean {
        // initiating wins over installing, even when installing is trusted. With both null there
        // is no notice. For example, null and "com.android.vending" give false.
        val source = initiating ?: installing ?: return false
        // Exact, case-sensitive match against the set. Any other package, including a lookalike,
        // counts as restricted.
        return source !in TRUSTED
    }
}
