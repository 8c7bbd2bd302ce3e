/*
 * Tests the paste panel and each way of opening it: the ongoing notification, the quick settings
 * tile, and the panel's own list and clipboard tab. It also covers the copy fallback when the
 * service is off and the install-source hint in the welcome tour. Each test starts fresh with sgn
 * and a thx that offers two choices. The notification and tile paths check which activity the
 * posted or sent intent names, while the insert paths check the text in another app's field.
 */
package com.daltadex.antarvani

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.service.quicksettings.TileService
import com.daltadex.antarvani.app.ClipStore
import com.daltadex.antarvani.app.ClipboardActivity
import com.daltadex.antarvani.app.PanelActivity
import com.daltadex.antarvani.app.PanelNotification
import com.daltadex.antarvani.app.PanelTileService
import com.daltadex.antarvani.app.Store
import com.daltadex.antarvani.app.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTileService
import org.robolectric.shadows.ShadowToast

/** From Android 14 a tile opens its activity through a PendingIntent, which Android sends. */
@Implements(TileService::class)
class CollapsingTileShadow : ShadowTileService() {
    /**
     * Sending the PendingIntent directly is what lets PanelTileService's onClick end in a started
     * activity that the test can read.
     */
    @Implementation
    fun startActivityAndCollapse(pending: PendingIntent) = pending.send()
}

/** The paste panel, its ways in, and the restricted-settings hint. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FocusedNodeShadow::class, CollapsingTileShadow::class])
class PanelTest {

    @Before fun start() {
        freshProcess()
        placeSnippets(entry("sgn", "Best wishes, Sam"), entry("thx", "", items = listOf("Thanks a lot", "Cheers")))
    }

    /**
     * A getter, so each check sees the NotificationManager's list as it is at that moment.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun allowNotifications() =
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    private fun panel() = launch(PanelActivity::class.java)

    /**
     * Nothing is posted before POST_NOTIFICATIONS is granted. Once it is granted there is one
     * ongoing notification whose tap opens PanelActivity, and turning panelNotification off
     * removes it on the next refresh.
     */
    @Test fun theNotificationFollowsTheSettingAndItsTapOpensThePanel() {
        PanelNotification.refresh(app)
        assertTrue(notifications.allNotifications.isEmpty())
        allowNotifications()
        PanelNotification.refresh(app)
        val posted = notifications.allNotifications.single()
        assertTrue(posted.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(PanelActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
        Store.update(app) { it.copy(panelNotification = false) }
        PanelNotification.refresh(app)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test fun theTileOpensThePanel() {
        Robolectric.setupService(PanelTileService::class.java).onClick()
        assertEquals(PanelActivity::class.java.name, started()!!.component!!.className)
    }

    /**
     * Each insert is appended after the earlier text with no separator: "Best wishes, Sam", then
     * "Cheers" chosen from thx's sheet, then the saved clipboard item from the Clipboard tab. The
     * 400 ms waits let each insert reach the field.
     */
    @Test fun aChosenShortcutAChoiceAndAHistoryItemGoIntoTheFieldThroughTheService() {
        val field = OtherAppField(connectService())
        tap(panel().window.decorView, "sgn")
        later(400)
        assertEquals("Best wishes, Sam", field.text)
        tap(panel().window.decorView, "thx")
        tap(sheet(), "Cheers")
        later(400)
        assertEquals("Best wishes, SamCheers", field.text)
        ClipStore.add(app, "copied words")
        val clipboardTab = panel()
        tap(clipboardTab.window.decorView, "Clipboard")
        tap(clipboardTab.window.decorView, "copied words")
        later(400)
        assertEquals("Best wishes, SamCheerscopied words", field.text)
    }

    /**
     * No service is connected here, so tapping a shortcut finishes the panel, copies the text and
     * shows the toast instead.
     */
    @Test fun whileTheServiceIsOffThePanelCopiesInstead() {
        val screen = panel()
        tap(screen.window.decorView, "sgn")
        assertTrue(screen.isFinishing)
        assertEquals("Best wishes, Sam", clipboardText())
        assertEquals("Antarvani is switched off, so the snippet was copied instead.", ShadowToast.getTextOfLatestToast())
    }

    /**
     * The notification's "Save copied text" action must store the clipboard even with saveCopied
     * false. The activity is given window focus because Android lets only a focused app read the
     * clipboard.
     */
    @Test fun saveCopiedTextKeepsTheClipboardEvenWithSavingOff() {
        allowNotifications()
        Store.load(app)
        Store.update(app) { it.copy(saveCopied = false) }
        setClipboard("keep me")
        PanelNotification.refresh(app)
        val save = notifications.allNotifications.single().actions.single { it.title == "Save copied text" }
        val intent = shadowOf(save.actionIntent).savedIntent
        Robolectric.buildActivity(ClipboardActivity::class.java, intent).setup().windowFocusChanged(true)
        assertEquals(listOf("keep me"), ClipStore.items(app).map { it.text })
    }

    /**
     * An install recorded as coming from the package installer must show the restricted-settings
     * hint. One recorded as from com.android.vending must not.
     */
    @Test fun theTourHintsAtRestrictedSettingsForAFileInstallOnly() {
        val hint = "Android blocked this because Antarvani was installed from a file. First tap the three dots " +
            "at the top right of Antarvani's App info page, then Allow restricted settings."
        val packages = shadowOf(app.packageManager)
        packages.setInstallSourceInfo(app.packageName, "com.android.chrome", "com.google.android.packageinstaller")
        assertTrue(launch(WelcomeActivity::class.java).texts().contains(hint))
        packages.setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
        assertFalse(launch(WelcomeActivity::class.java).texts().contains(hint))
    }
}
