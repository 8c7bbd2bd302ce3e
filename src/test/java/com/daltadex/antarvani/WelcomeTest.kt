/*
 * Drives WelcomeActivity through the tour, checking which taps write the "welcomed" flag and the
 * last seen version into the "antarvani" preferences. Each test starts from freshProcess, so no
 * test depends on another's state, and it reads those preferences directly.
 */
package com.daltadex.antarvani

import android.content.Context
import android.content.Intent
import com.daltadex.antarvani.app.MainActivity
import com.daltadex.antarvani.app.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WelcomeTest {

    @Before fun start() = freshProcess()

    private val prefs get() = app.getSharedPreferences("antarvani", Context.MODE_PRIVATE)

    /**
     * Five cards take four NEXT taps; checking for "GET STARTED" before each tap confirms it
     * appears only on the fifth card.
     */
    @Test fun fiveCardsEndInGetStartedWhichRecordsTheTour() {
        val tour = launch(WelcomeActivity::class.java)
        val root = tour.window.decorView
        assertTrue(tour.texts().containsAll(listOf("Stop typing the same things", "Turn it on", "Not on yet", "Skip")))
        repeat(4) {
            assertFalse(tour.texts().contains("GET STARTED"))
            tap(root, "NEXT")
        }
        tap(root, "GET STARTED")
        assertTrue(tour.isFinishing)
        assertTrue(prefs.getBoolean("welcomed", false))
        assertEquals(20200, prefs.getInt("last_seen_version", 0))
        // Once the tour is recorded, opening MainActivity must not start WelcomeActivity again.
        launch(MainActivity::class.java)
        assertNotEquals(WelcomeActivity::class.java.name, started()?.component?.className)
    }

    @Test fun skipRecordsTheTourButAReplayRecordsNothing() {
        // The replay is launched first, so the preferences are still empty; a finished replay must
        // leave them that way.
        val replay = launch(WelcomeActivity::class.java, Intent(app, WelcomeActivity::class.java).putExtra(WelcomeActivity.EXTRA_REPLAY, true))
        tap(replay.window.decorView, "Skip")
        assertTrue(replay.isFinishing)
        assertFalse(prefs.contains("welcomed"))
        val first = launch(WelcomeActivity::class.java)
        tap(first.window.decorView, "Skip")
        assertTrue(prefs.getBoolean("welcomed", false))
    }

    @Test fun theLastCardShowsWhetherTheServiceIsOn() {
        // The service is switched on before launch so the activity reads it as on from the start.
        switchServiceOn()
        val tour = launch(WelcomeActivity::class.java)
        assertTrue(tour.texts().contains("Antarvani is on. You are ready."))
    }
}
