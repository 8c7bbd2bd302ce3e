package com.daltadex.antarvani.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.daltadex.antarvani.R
import com.daltadex.antarvani.app.ui.ActionSheet
import com.daltadex.antarvani.app.ui.BridgeStack
import com.daltadex.antarvani.app.ui.LargeTitleScreen
import com.daltadex.antarvani.app.ui.MATCH
import com.daltadex.antarvani.app.ui.Palette
import com.daltadex.antarvani.app.ui.Style
import com.daltadex.antarvani.app.ui.WRAP
import com.daltadex.antarvani.app.ui.actionRow
import com.daltadex.antarvani.app.ui.dp
import com.daltadex.antarvani.app.ui.icon
import com.daltadex.antarvani.app.ui.navRow
import com.daltadex.antarvani.app.ui.onBlock
import com.daltadex.antarvani.app.ui.rounded
import com.daltadex.antarvani.app.ui.rowBlock
import com.daltadex.antarvani.app.ui.switchRow
import com.daltadex.antarvani.data.AppTheme
import com.daltadex.antarvani.data.Backup
import com.daltadex.antarvani.data.BackupContents
import com.daltadex.antarvani.data.Settings as AppSettings
import com.daltadex.antarvani.data.SnippetLibrary
import com.daltadex.antarvani.data.TimeSaved
import com.daltadex.antarvani.data.TriggerMode
import java.time.LocalDate

/** Every choice the app offers, each saved as it is made. */
class SettingsActivity : Activity() {

    private lateinit var screen: LargeTitleScreen
    private lateinit var stack: BridgeStack

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Store.loadedAt == 0L) Store.load(applicationContext)
        screen = LargeTitleScreen(this, "Settings")
        setContentView(screen.root)
        screen.bar.setLeft(screen.bar.iconButton(R.drawable.ic_chevron_left, "Back") { finish() })
        stack = BridgeStack(this)
        screen.content.addView(stack, LinearLayout.LayoutParams(MATCH, WRAP))
    }

    /** Rebuilt on every resume, so the service's state is read afresh. */
    override fun onResume() {
        super.onResume()
        render()
    }

    private fun render() {
        stack.removeAllViews()
        val settings = Store.settings
        val problems = listOfNotNull(Store.fatalMessage) + Store.warnings
        if (problems.isNotEmpty()) {
            stack.addBlock(rowBlock("Shortcut file").apply {
                problems.forEach { addRow(note(it)) }
            })
        }

        stack.addBlock(rowBlock("Theme").apply {
            AppTheme.entries.forEach { theme -> addRow(themeRow(theme, theme == settings.theme)) { pickTheme(theme) } }
        })

        stack.addBlock(rowBlock("Typing").apply {
            addRow(navRow("Expand", modeLabel(settings.triggerMode))) { chooseMode() }
            addRow(switchRow("Smart capitals", "Ty gives Title case, TY gives capitals", settings.smartCase) { on ->
                change { it.copy(smartCase = on) }
            })
            addRow(switchRow("Suggestions", "Show matching shortcuts as you type", settings.suggestions) { on ->
                change { it.copy(suggestions = on) }
            })
            addRow(switchRow("Haptics", "A light tick when a shortcut expands", settings.haptics) { on ->
                change { it.copy(haptics = on) }
            })
            addRow(navRow("Typing speed", "${settings.typingWpm} words a minute")) { chooseSpeed() }
        })

        stack.addBlock(rowBlock("Clipboard").apply {
            addRow(switchRow("Save copied text", "Keep what you copy in the paste panel for a day", settings.saveCopied) { on ->
                change { it.copy(saveCopied = on) }
            })
            addRow(switchRow("Panel notification", "Open the paste panel from the notification", settings.panelNotification) { on ->
                change { it.copy(panelNotification = on) }
                PanelNotification.refresh(applicationContext)
            })
        })

        stack.addBlock(rowBlock("Apps where nothing expands").apply {
            val apps = launchableApps()
            if (apps.isEmpty()) addRow(note("No other apps found."))
            apps.forEach { (pkg, label) ->
                addRow(switchRow(label, pkg, pkg in settings.excludedPackages) { on ->
                    change { it.withExcluded(pkg, on) }
                })
            }
        })

        stack.addBlock(rowBlock("Backup").apply {
            addRow(actionRow("Export a backup", R.color.lavender)) { export() }
            addRow(actionRow("Import a backup", R.color.lavender)) { import() }
        })

        val on = isAccessibilityServiceOn(this)
        stack.addBlock(rowBlock("Help").apply {
            addRow(navRow("Antarvani", if (on) "On" else "Off, tap to turn on")) {
                startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
            }
            addRow(actionRow("Show the tour again", R.color.on_block)) {
                startActivity(Intent(this@SettingsActivity, WelcomeActivity::class.java)
                    .putExtra(WelcomeActivity.EXTRA_REPLAY, true))
            }
            addRow(actionRow("Tips", R.color.on_block)) { startActivity(Intent(this@SettingsActivity, TipsActivity::class.java)) }
            addRow(actionRow("Licences", R.color.on_block)) {
                startActivity(Intent(this@SettingsActivity, LicencesActivity::class.java))
            }
        })
    }

    private fun change(edit: (AppSettings) -> AppSettings) = Store.update(applicationContext, edit)

    private fun note(message: String): View = onBlock(message, Style.Caption, true).apply {
        setPadding(dp(24), dp(10), dp(24), dp(10))
    }

    // --- Theme -------------------------------------------------------------------------

    private fun themeRow(theme: AppTheme, current: Boolean): View = LinearLayout(this).apply {
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dp(24), dp(12), dp(20), dp(12))
        Palette.swatches(context, theme).forEach { swatch ->
            addView(View(context).apply { background = rounded(swatch, 9f) },
                LinearLayout.LayoutParams(dp(18), dp(18)).apply { marginEnd = dp(4) })
        }
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(onBlock(theme.title, Style.Body))
            addView(onBlock(theme.description, Style.Caption, true).apply { setPadding(0, dp(3), 0, 0) })
        }, LinearLayout.LayoutParams(0, WRAP, 1f).apply { setMargins(dp(10), 0, dp(8), 0) })
        if (current) addView(icon(R.drawable.ic_check, R.color.lavender, 20))
    }

    /** The whole screen is drawn again in the new look. */
    private fun pickTheme(theme: AppTheme) {
        change { it.copy(theme = theme) }
        recreate()
    }

    // --- Typing ------------------------------------------------------------------------

    private fun modeLabel(mode: TriggerMode) = when (mode) {
        TriggerMode.IMMEDIATE -> "As you type"
        TriggerMode.ON_DELIMITER -> "After a space or punctuation"
    }

    private fun chooseMode() {
        val sheet = ActionSheet(this).title("Expand")
        TriggerMode.entries.forEach { mode ->
            sheet.action(modeLabel(mode)) { change { it.copy(triggerMode = mode) }; render() }
        }
        sheet.show()
    }

    private fun chooseSpeed() {
        val sheet = ActionSheet(this).title("Typing speed")
            .message("Time saved is counted at this speed.")
        TimeSaved.SPEEDS.forEach { wpm ->
            sheet.action("$wpm words a minute") { change { it.copy(typingWpm = wpm) }; render() }
        }
        sheet.show()
    }

    // --- Apps --------------------------------------------------------------------------

    /** Package and name of every other app the device can launch, by name. */
    private fun launchableApps(): List<Pair<String, String>> =
        packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
            .map { it.activityInfo.packageName to it.loadLabel(packageManager).toString() }
            .filter { it.first != packageName }
            .distinctBy { it.first }
            .sortedBy { it.second.lowercase() }

    // --- Backup ------------------------------------------------------------------------

    private fun export() {
        startActivityForResult(
            Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("application/json")
                .putExtra(Intent.EXTRA_TITLE, Backup.fileName(LocalDate.now())),
            REQUEST_EXPORT,
        )
    }

    private fun import() {
        startActivityForResult(
            Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"),
            REQUEST_IMPORT,
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (resultCode != RESULT_OK || uri == null) return
        when (requestCode) {
            REQUEST_EXPORT -> writeBackup(uri)
            REQUEST_IMPORT -> readBackup(uri)
        }
    }

    private fun writeBackup(uri: Uri) {
        val text = Backup.export(Store.library, Store.stats, LocalDate.now())
        val done = try {
            contentResolver.openOutputStream(uri, "wt")!!.use { it.write(text.toByteArray(Charsets.UTF_8)) }
            "Backup saved: ${Store.library.size} shortcuts."
        } catch (e: Exception) {
            "Could not save the backup: ${e.message}"
        }
        toast(done)
    }

    private fun readBackup(uri: Uri) {
        val text = try {
            contentResolver.openInputStream(uri)!!.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: Exception) {
            return tell("Could not open that file: ${e.message}")
        }
        val read = Backup.read(text)
        val contents = read.contents ?: return tell(read.error ?: "That file is not an Antarvani backup.")
        val merge = Backup.plan(Store.library, contents.library, replace = false)
        val replace = Backup.plan(Store.library, contents.library, replace = true)
        ActionSheet(this)
            .title("Import ${contents.library.size} shortcuts")
            .message(
                (listOf("Merge: ${merge.describe(false)}", "Replace: ${replace.describe(true)}") + contents.warnings)
                    .joinToString("\n\n"),
            )
            .action("Merge with mine") { bringIn(Backup.merge(Store.library, contents.library), contents) }
            .action("Replace mine", destructive = true) { bringIn(Backup.replace(contents.library), contents) }
            .show()
    }

    private fun bringIn(library: SnippetLibrary, contents: BackupContents) {
        val failure = Store.applyImport(applicationContext, library, Backup.mergeStats(Store.stats, contents.stats))
        if (failure != null) return tell(failure)
        toast("Imported. You now have ${Store.library.size} shortcuts.")
        render()
    }

    private fun tell(message: String) {
        ActionSheet(this).title("Import").message(message).action("OK") {}.show()
    }

    private fun toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

    private companion object {
        const val REQUEST_EXPORT = 1
        const val REQUEST_IMPORT = 2
    }
}
