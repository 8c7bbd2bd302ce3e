/*
 * Keeps one process-wide, in-memory copy of the snippet library, usage stats and settings. The
 * library and stats are read from files in the app's files directory, and settings come from
 * shared preferences. `load` reads settings and stats only the first time it is called, and every
 * call then rereads the library through `reload`. Each expansion changes the library and stats in
 * memory and schedules one delayed write on the main-looper handler. `saveLibrary` and
 * `flushUsage` cancel that write, and a non-null `flushPending` means use counts in memory are
 * newer than the file.
 */
package com.daltadex.antarvani.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.daltadex.antarvani.data.LibraryStore
import com.daltadex.antarvani.data.Settings
import com.daltadex.antarvani.data.SnippetLibrary
import com.daltadex.antarvani.data.Stats
import com.daltadex.antarvani.expander.PendingFillIn
import java.time.LocalDate

/** In-memory copy of the library, stats, and settings. */
object Store {
  private const val PREFS = "antarvani"
  private const val KEY_SETTINGS = "settings"
  private const val FLUSH_DELAY_MS = 5_000L
  private const val TAG = "Antarvani"
  const val SNIPPETS_FILE = "snippets.json"
  const val STATS_FILE = "stats.json"

  /**
   * Outside code can only read these, because every write goes through the methods below;
   * `pending` is the one field callers may set directly.
   */
  @Volatile var library: SnippetLibrary = SnippetLibrary.EMPTY
    private set
  @Volatile var settings: Settings = Settings()
    private set
  @Volatile var stats: Stats = Stats()
    private set
  @Volatile var warnings: List<String> = emptyList()
    private set
  @Volatile var pending: PendingFillIn? = null

  /**
   * Zero means the store has never loaded, and `load` uses this to decide whether to read settings
   * and stats.
   */
  @Volatile var loadedAt: Long = 0
    private set

  private val handler = Handler(Looper.getMainLooper())
  private var files: LibraryStore? = null
  private var flushPending: Runnable? = null

  /**
   * Built once from the application's files directory and reused on every later call, so
   * `fatalMessage` stays null until some method has touched the files.
   */
  private fun files(context: Context): LibraryStore =
    files ?: LibraryStore(context.applicationContext.filesDir).also { files = it }
  val fatalMessage: String? get() = files?.fatalMessage

  fun load(context: Context) {
    val app = context.applicationContext
    if (loadedAt == 0L) {
      settings = Settings.fromJson(
          app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SETTINGS, null))
      stats = files(app).loadStats()
    }
    reload(app)
  }

  /** Reloads the library file from disk, carrying forward use counts not yet written. */
  fun reload(context: Context) {
    val app = context.applicationContext
    // Counts are captured before the file is read, and only while a write is still scheduled,
    // because otherwise the file already holds them. For example, if `sgn` shows 5 uses in memory
    // but 4 on disk, the map passes 5 to `withUsageFloor`.
    val floors = if (flushPending != null) library.entries.associate { it.trigger to it.usage } else emptyMap()
    val result = files(app).loadLibrary()
    library = if (floors.isEmpty()) result.library else result.library.withUsageFloor(floors)
    warnings = result.warnings
    // A nonzero time makes later `load` calls skip reading settings and stats again.
    loadedAt = System.currentTimeMillis()
    Log.i(TAG, "Loaded ${library.size} snippets, ${warnings.size} warnings")
  }

  /** Writes the library to disk first, adopting the in-memory copy only on success. */
  fun saveLibrary(context: Context, newLibrary: SnippetLibrary): String? {
    val app = context.applicationContext
    val failure = files(app).saveLibrary(newLibrary, stats = stats)
    if (failure != null) return failure
    // The scheduled write is dropped only after a successful save, since this save already wrote
    // the current stats; on failure it stays queued.
    flushPending?.let { handler.removeCallbacks(it) }
    flushPending = null
    library = newLibrary
    // Any old warnings described the file that was just replaced.
    warnings = emptyList()
    loadedAt = System.currentTimeMillis()
    return null
  }

  /**
   * Stats are swapped in before saving so that the new stats are written with the library. If the
   * save fails they are restored, which keeps memory matching disk, and a null `newStats` keeps
   * the current stats.
   */
  fun applyImport(context: Context, newLibrary: SnippetLibrary, newStats: Stats?): String? {
    val old = stats
    stats = newStats ?: stats
    val failure = saveLibrary(context, newLibrary)
    if (failure != null) stats = old
    return failure
  }

  fun recordExpansion(context: Context, trigger: String, charsSaved: Int) {
    library = library.withUse(trigger)
    stats = stats.record(trigger, charsSaved, LocalDate.now())
    // Each expansion restarts the timer, so a burst writes once: uses at 0 s and 3 s lead to a
    // single write at 8 s.
    flushPending?.let { handler.removeCallbacks(it) }
    val app = context.applicationContext
    val flush = Runnable { flushUsage(app) }
    handler.postDelayed(flush, FLUSH_DELAY_MS)
    flushPending = flush
  }

  /** Persists use counts immediately if a delayed save is pending. */
  fun flushUsage(context: Context) {
    // Does nothing when no write is scheduled.
    if (flushPending == null) return
    flushPending?.let { handler.removeCallbacks(it) }
    val failure = files(context.applicationContext).saveLibrary(library, usageOnly = true, stats = stats)
    // The flag is cleared only once the write succeeds. After a failure it stays set, so a reload
    // still carries the counts in memory forward until the next save.
    if (failure != null) Log.w(TAG, "Usage save skipped: $failure") else flushPending = null
  }

  fun update(context: Context, change: (Settings) -> Settings) {
    // The new settings take effect in memory at once, while `apply()` writes the preferences in
    // the background.
    settings = change(settings)
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        .edit()
        .putString(KEY_SETTINGS, settings.toJson())
        .apply()
  }
}
