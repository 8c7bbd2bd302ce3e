/*
 * Runs tools/push-snippets.sh as a shell process against a stub adb whose phone is a temporary
 * folder, then checks what landed there and that the app can list it. push puts the stubs folder
 * first on PATH so the stub is found before any real adb. It passes the phone folder in
 * ADB_STUB_PHONE, merges stderr into stdout, and returns the exit code with all output.
 */
package com.daltadex.antarvani

import android.content.Intent
import com.daltadex.antarvani.app.ShortcutsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** tools/push-snippets.sh, run against stubs/adb and its phone folder. */
@RunWith(RobolectricTestRunner::class)
class PushSnippetsTest {

    @get:Rule val folder = TemporaryFolder()

    @Before fun start() = freshProcess()

    private fun push(file: String, phone: File): Pair<Int, String> {
        val process = ProcessBuilder("sh", "tools/push-snippets.sh", file).redirectErrorStream(true).apply {
            environment()["PATH"] = File("stubs").absolutePath + File.pathSeparator + System.getenv("PATH")
            environment()["ADB_STUB_PHONE"] = phone.path
        }.start()
        // The output is read to the end before waitFor, so a full pipe cannot stall the script.
        val output = process.inputStream.bufferedReader().readText()
        return process.waitFor() to output
    }

    @Test fun theScriptPutsTheFileWhereTheAppReadsItAndSaysWhatItDid() {
        val phone = folder.newFolder("phone")
        // Only the app's data folder is made here; the files folder under it is left for the push
        // to create.
        File(phone, "data/data/com.daltadex.antarvani").mkdirs()
        val (code, output) = push("examples/snippets.json", phone)
        assertEquals(output, 0, code)
        assertTrue(output.contains("as files/snippets.json of com.daltadex.antarvani"))
        val placed = File(phone, "data/data/com.daltadex.antarvani/files/snippets.json")
        assertEquals(File("examples/snippets.json").readText(), placed.readText())

        // The app, started with that file in its files folder, lists its shortcuts.
        placed.copyTo(File(app.filesDir, "snippets.json"))
        val list = Robolectric.buildActivity(ShortcutsActivity::class.java, Intent(app, ShortcutsActivity::class.java)).setup().get()
        assertTrue(list.texts().containsAll(listOf("5 shortcuts, A to Z", "addr", "sgn", "thx")))
    }

    @Test fun aMissingFileOrNoPhoneEndsWithAMessageAndAFailure() {
        val phone = folder.newFolder("phone")
        assertEquals(1 to "push-snippets: cannot read nowhere.json.\n", push("nowhere.json", phone))
        // A phone path that was never created stands for an unplugged phone. The script must then
        // exit with 1 and print just that one line.
        val (code, output) = push("examples/snippets.json", File(phone, "unplugged"))
        assertEquals(1, code)
        assertEquals("push-snippets: no phone is connected (check USB debugging).\n", output)
    }
}
