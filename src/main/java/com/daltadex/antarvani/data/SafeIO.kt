package com.daltadex.antarvani.data

import java.io.File
import java.io.FileOutputStream
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.time.LocalDate

/**
 * Crash-safe file helpers.
 *
 * Every write goes to a sibling temp file, is synced, then renamed over the target, so the target
 * only changes once the bytes hit disk.
 */
object SafeIO {

    /**
     * Replace [file]'s content crash-safely.
     * @throws Exception on I/O failure.
     */
    fun atomicWrite(file: File, text: String) {
        val dir = file.absoluteFile.parentFile ?: error("no parent folder")
        dir.mkdirs()
        val tmp = File(dir, "${file.name}.tmp")

        FileOutputStream(tmp).use { out ->
            out.write(text.toByteArray(Charsets.UTF_8))
            out.flush()
            out.fd.sync()   // durable on disk before anything points at it
        }

        try {
            Files.move(tmp.toPath(), file.toPath(),
                StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
        } catch (_: AtomicMoveNotSupportedException) {
            // No atomic rename on this filesystem - fall back to a plain replace.
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    }

    /** Keep a backup copy next to [file], as `<name>.bak`, for manual recovery. */
    fun refreshBackup(file: File) {
        if (!file.exists()) return
        Files.copy(file.toPath(),
            File(file.absoluteFile.parentFile, "${file.name}.bak").toPath(),
            StandardCopyOption.REPLACE_EXISTING)
    }

    /**
     * Copy [file] to `<name>.<yyyy-MM-dd>` once per day and keep the newest [keep].
     */
    fun snapshotDaily(file: File, today: LocalDate, keep: Int = 7) {
        if (!file.exists()) return
        val dir = file.absoluteFile.parentFile

        val daily = File(dir, "${file.name}.${today.format(DAY)}")
        if (!daily.exists()) {
            Files.copy(file.toPath(), daily.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }

        val pattern = Regex("^${Regex.escape(file.name)}\\.\\d{4}-\\d{2}-\\d{2}$")
        dir.listFiles()
            ?.filter { pattern.matches(it.name) }
            ?.sortedByDescending { it.name }   // ISO dates sort chronologically
            ?.drop(keep)
            ?.forEach { it.delete() }
    }

    /** Move a damaged [file] aside as `<name>.corrupt-<timestamp>`. Returns it, or null if there was nothing. */
    fun quarantine(file: File, nowMillis: Long): File? {
        if (!file.exists()) return null
        val stamp = java.time.LocalDateTime
            .ofInstant(java.time.Instant.ofEpochMilli(nowMillis), java.time.ZoneId.systemDefault())
            .format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"))

        // Never overwrite an earlier quarantined file.
        var target = File(file.absoluteFile.parentFile, "${file.name}.corrupt-$stamp")
        var n = 1
        while (target.exists()) {
            target = File(file.absoluteFile.parentFile, "${file.name}.corrupt-$stamp-$n")
            n++
        }
        Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
        return target
    }

    private val DAY = java.time.format.DateTimeFormatter.ISO_LOCAL_DATE
}
