package com.daltadex.antarvani

import android.widget.EditText
import com.daltadex.antarvani.app.LicencesActivity
import com.daltadex.antarvani.app.SnippetEditActivity
import com.daltadex.antarvani.app.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The files the screens read from the app's assets. */
@RunWith(RobolectricTestRunner::class)
class AssetsTest {

    @Before fun start() = freshProcess()

    @Test fun theEditorWarnsWhenANewShortcutIsAnEverydayWord() {
        Store.load(app)
        val editor = launch(SnippetEditActivity::class.java)
        val (word, body) = allOf<EditText>(editor.window.decorView)
        body.setText("Best wishes")
        word.setText("the")
        assertTrue(editor.texts().contains("'the' is an everyday word, so it will expand every time you type it."))
        word.setText("sgn")
        assertFalse(editor.texts().any { it.contains("everyday word,") })
    }

    @Test fun theLicencesScreenShowsEachNotice() {
        val texts = launch(LicencesActivity::class.java).texts()
        assertFalse(texts.contains("Licence text could not be loaded."))
        for (notice in listOf("GPL-3.0-or-later", "SPDX: OFL-1.1", "SPDX: ISC", "SPDX: MIT", "SPDX: Apache-2.0")) {
            assertTrue(notice, texts.any { it.contains(notice) })
        }
        assertEquals(3, texts.count { it.contains("SPDX: OFL-1.1") })
    }
}
