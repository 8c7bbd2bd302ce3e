/*
 * Checks that each settings row changes the stored settings and the behaviour that reads them: the
 * theme, how the service expands, the clipboard and notification rows, excluded apps, backup
 * export and import, and the help links. Each test starts fresh with sgn and addr placed.
 * settings() launches SettingsActivity, and root() gives its window's view tree. pick taps a file
 * row, takes the activity the screen started for a result, and answers it with RESULT_OK and the
 * given file's Uri, as a document picker would.
 */
package com.daltadex.antarvani

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Vibrator
import android.provider.Settings
import com.daltadex.antarvani.app.BlobView
import com.daltadex.antarvani.app.LicencesActivity
import com.daltadex.antarvani.app.MainActivity
import com.daltadex.antarvani.app.SettingsActivity
import com.daltadex.antarvani.app.Store
import com.daltadex.antarvani.app.TipsActivity
import com.daltadex.antarvani.app.WelcomeActivity
import com.daltadex.antarvani.data.AppTheme
import com.daltadex.antarvani.data.TriggerMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FocusedNodeShadow::class])
class SettingsTest {

    @get:Rule val folder = TemporaryFolder()

    @Before fun start() {
        freshProcess()
        placeSnippets(entry("sgn", "Best wishes, Sam"), entry("addr", "1 Example Street"))
    }

    private fun settings(): SettingsActivity = launch(SettingsActivity::class.java)

    private fun SettingsActivity.root() = window.decorView

    /**
     * A BlobView on home after choosing Forest shows that the stored theme is applied there.
     */
    @Test fun aPickedThemeIsStoredAndHomeDrawsInIt() {
        tap(settings().root(), "Forest")
        assertEquals(AppTheme.FOREST, Store.settings.theme)
        tourSeen()
        assertTrue(allOf<BlobView>(launch(MainActivity::class.java).window.decorView).isNotEmpty())
    }

    /**
     * In "As you type" mode at 50 words a minute, "sg" alone shows no overlay. The next "n"
     * expands sgn at once, with no space needed.
     */
    @Test fun theTypingRowsChangeHowTheServiceExpands() {
        val screen = settings()
        tap(screen.root(), "Expand")
        tap(sheet(), "As you type")
        switchOf(screen.root(), "Smart capitals").performClick()
        switchOf(screen.root(), "Suggestions").performClick()
        switchOf(screen.root(), "Haptics").performClick()
        tap(screen.root(), "Typing speed")
        tap(sheet(), "50 words a minute")
        assertEquals(TriggerMode.IMMEDIATE, Store.settings.triggerMode)
        assertEquals(50, Store.settings.typingWpm)

        // setHasVibrator(true) lets the shadow record vibrations. After the first Haptics click
        // none is recorded, and clicking it again on a new settings screen makes the next
        // expansion vibrate.
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java)).apply { setHasVibrator(true) }
        val service = connectService()
        val field = OtherAppField(service)
        field.type("Sgn x sg")
        assertEquals("Sgn x sg", field.text)
        assertTrue(overlays(service).isEmpty())
        field.type("n")
        assertEquals("Sgn x Best wishes, Sam", field.text)
        assertNull(vibrator.vibrationAttributesFromLastVibration)
        switchOf(settings().root(), "Haptics").performClick()
        field.type(" sgn")
        assertNotNull(vibrator.vibrationAttributesFromLastVibration)
    }

    /**
     * With POST_NOTIFICATIONS granted, connecting the service posts the panel notification, and
     * turning Panel notification off removes it. Save copied text is turned off and then on again.
     * idle() lets each clipboard change be handled before ClipStore is read, so only "kept" is
     * stored.
     */
    @Test fun theClipboardRowsDecideWhatIsSavedAndWhetherTheNotificationShows() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        connectService()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertEquals(1, notifications.allNotifications.size)
        val screen = settings()
        switchOf(screen.root(), "Panel notification").performClick()
        assertEquals(0, notifications.allNotifications.size)
        switchOf(screen.root(), "Save copied text").performClick()
        setClipboard("not kept")
        idle()
        assertTrue(com.daltadex.antarvani.app.ClipStore.items(app).isEmpty())
        switchOf(screen.root(), "Save copied text").performClick()
        setClipboard("kept")
        idle()
        assertEquals(listOf("kept"), com.daltadex.antarvani.app.ClipStore.items(app).map { it.text })
    }

    /**
     * A launcher app is added to the package manager so settings lists it as a row. Once Chat is
     * switched on, its package is excluded, and "sgn " typed in a field of that package stays as
     * typed.
     */
    @Test fun anExcludedAppIsLeftAlone() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        shadowOf(app.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.chat"; name = "Chat" }
            nonLocalizedLabel = "Chat"
        })
        switchOf(settings().root(), "Chat").performClick()
        assertEquals(setOf("com.example.chat"), Store.settings.excludedPackages)
        val field = OtherAppField(connectService(), "com.example.chat")
        field.type("sgn ")
        assertEquals("sgn ", field.text)
    }

    private fun pick(screen: SettingsActivity, row: String, file: File) {
        tap(screen.root(), row)
        val asked = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    /**
     * Worked counts: the backup holds sgn "Best wishes, Sam" and addr, and the library before
     * import holds tel and sgn "Cheers, Sam". Merge adds addr, updates sgn and keeps tel. Replace
     * adds and updates the same, but keeps none and removes tel. The one expansion recorded before
     * export comes back with the merge.
     */
    @Test fun anExportedBackupComesBackByMergeOrReplaceWithThePlannedCounts() {
        Store.load(app)
        Store.recordExpansion(app, "sgn", 10)
        val backup = folder.newFile("backup.json")
        val screen = settings()
        pick(screen, "Export a backup", backup)
        assertTrue(backup.readText().contains("\"antarvani-backup\""))

        Store.saveLibrary(app, com.daltadex.antarvani.data.SnippetLibrary(listOf(entry("tel", "555 0100"), entry("sgn", "Cheers, Sam"))))
        pick(screen, "Import a backup", backup)
        assertTrue(texts(sheet()).contains(
            "Merge: This will add 1, update 1, keep 1.\n\nReplace: This will add 1, update 1, keep 0, and remove 1.",
        ))
        tap(sheet(), "Merge with mine")
        // Merged entries keep the library's order, with the added one after it.
        assertEquals(listOf("tel", "sgn", "addr"), Store.library.entries.map { it.trigger })
        assertEquals("Best wishes, Sam", Store.library["sgn"]!!.source)
        assertEquals(1L, Store.stats.expansions)

        // With only tel present, Replace leaves exactly the backup's entries.
        Store.saveLibrary(app, com.daltadex.antarvani.data.SnippetLibrary(listOf(entry("tel", "555 0100"))))
        pick(screen, "Import a backup", backup)
        tap(sheet(), "Replace mine")
        assertEquals(listOf("sgn", "addr"), Store.library.entries.map { it.trigger })
    }

    /**
     * Text that is not JSON is refused with the sheet's sentence, and the two placed shortcuts
     * stay.
     */
    @Test fun aFileThatIsNotABackupIsRefusedWithBackupsSentence() {
        val notes = folder.newFile("notes.txt").apply { writeText("shopping: milk, tea") }
        pick(settings(), "Import a backup", notes)
        assertTrue(texts(sheet()).contains("That file is not an Antarvani backup (it is not valid JSON)."))
        assertEquals(2, Store.library.size)
    }

    @Test fun helpOpensTheSwitchTheTourTipsAndLicencesAndProblemsAreShown() {
        val root = settings().root()
        tap(root, "Off, tap to turn on")
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started()!!.action)
        tap(root, "Show the tour again")
        started()!!.let {
            assertEquals(WelcomeActivity::class.java.name, it.component!!.className)
            assertTrue(it.getBooleanExtra(WelcomeActivity.EXTRA_REPLAY, false))
        }
        tap(root, "Tips")
        assertEquals(TipsActivity::class.java.name, started()!!.component!!.className)
        tap(root, "Licences")
        assertEquals(LicencesActivity::class.java.name, started()!!.component!!.className)

        // A second fresh process with a broken snippets.json must report on the settings screen
        // that the file was set aside under a name starting with snippets.json.corrupt-.
        freshProcess()
        File(app.filesDir, "snippets.json").writeText("{ broken")
        assertTrue(settings().texts().any { it.startsWith("Your shortcut file could not be read and was set aside as snippets.json.corrupt-") })
    }
}
