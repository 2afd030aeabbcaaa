/*
 * Checks MainActivity under Robolectric through the Host helpers. launch builds the activity and
 * answers the camera request, show and showCode feed one preview frame to the camera the scanner
 * opened, and passSecond moves the main looper one second ahead so delayed restarts run. Results
 * are read back from the five fields in order, reference first, as text and colour, and sounds
 * from the players the activity created. Output the activity prints is caught by swapping
 * System.out for a buffer around each test, and each test launches first, since launch clears the
 * opened camera and the player list.
 */
package com.valdanix.qrcontrol

import android.Manifest
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.budiyev.android.codescanner.CodeScannerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Autoflushing buffer, so each println is in it before a test searches it with contains.
     */
    private val printed = ByteArrayOutputStream()
    /**
     * Kept so restore can put it back; otherwise later tests would print into this test's buffer.
     */
    private val stdout = System.out

    @Before fun capture() = System.setOut(PrintStream(printed, true))

    @After fun restore() = System.setOut(stdout)

    /**
     * The !! makes a test fail at once if the layout lacks one of the five fields.
     */
    private fun MainActivity.texts() = fields.map { findViewById<TextView>(it)!!.text.toString() }

    private fun MainActivity.colors() = fields.map { findViewById<TextView>(it)!!.currentTextColor }

    /**
     * Throws if the scanner never opened a camera, which also fails the test.
     */
    private fun previewing() = CameraShadow.opened!!.isPreviewing

    /**
     * Gives the last player only while it is STARTED: launch makes every sound a minute long and
     * tests advance one second per scan, so a sound started by the latest scan still plays; gives
     * null when that player is not playing, and last() throws if no player was made.
     */
    private fun sound() = players.last().takeIf { it.state == ShadowMediaPlayer.State.STARTED }?.sourceResId

    @Test fun startsWithItsLayoutUnderItsTheme() {
        // With null, launch answers no permission request, so the activity stays as first set up.
        val activity = launch(null).get()
        val scanner = activity.findViewById<View>(R.id.codeScanner)!!
        assertTrue(scanner is CodeScannerView && scanner.parent is ConstraintLayout)
        (fields + R.id.newScanButton).forEach { assertEquals(scanner.parent, activity.findViewById<View>(it)!!.parent) }
        val primary = TypedValue().also { activity.theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, it, true) }
        assertEquals(activity.getColor(R.color.purple_500), primary.data)
        assertEquals(0xFFE53935.toInt(), activity.getColor(R.color.red))
    }

    @Test fun asksForTheCameraAndStartsScanningOnAGrant() {
        val controller = launch(null)
        val request = shadowOf(controller.get()).lastRequestedPermission
        // 123 is the request code that answer passes back.
        assertEquals(123, request.requestCode)
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        answer(controller, intArrayOf(PERMISSION_GRANTED))
        assertEquals("Camera Permission Granted", ShadowToast.getTextOfLatestToast())
        assertTrue(previewing())
    }

    @Test fun denialOrDismissalStartsNoScanning() {
        // The empty array is a dismissed dialog; answer grants only when the first result is 0, so
        // both cases leave the camera ungranted.
        for (results in listOf(intArrayOf(PERMISSION_DENIED), intArrayOf())) {
            launch(results)
            assertEquals("Camera Permission DENIED", ShadowToast.getTextOfLatestToast())
            // Opened stays null unless a preview callback was set, so no camera was opened.
            assertNull(CameraShadow.opened)
        }
    }

    @Test fun scansAtOnceWhenThePermissionIsHeld() {
        // Granted before launch, so no request should be made, which the null
        // lastRequestedPermission confirms.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = launch(null).get()
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertTrue(previewing())
    }

    @Test fun firstCodeIsTheReferenceAndSingleScanWaitsASecond() {
        val activity = launch().get()
        // An all-white frame holds no code, so the reference must stay empty.
        show { _, _ -> { _, _ -> 255 } }
        assertEquals("", activity.texts()[0])
        showCode("REF")
        assertEquals("REF", activity.texts()[0])
        assertEquals(activity.getColor(R.color.black), activity.colors()[0])
        assertTrue(printed.toString().contains("Scan Result : REF"))
        // Shown in the same second as REF: preview has stopped, so this frame is not decoded, and
        // after one second it restarts with the second field still empty.
        showCode("SOON")
        assertFalse(previewing())
        passSecond()
        assertTrue(previewing())
        assertEquals("", activity.texts()[1])
    }

    /**
     * The night qualifier loads night resources, where the reference is white instead of black.
     */
    @Test @Config(qualifiers = "night") fun referenceIsWhiteAtNight() {
        val activity = launch().get()
        showCode("REF")
        assertEquals(activity.getColor(R.color.white), activity.colors()[0])
    }

    @Test fun checksCompareWithTheReferenceWithColourAndSound() {
        val activity = launch().get()
        // Each sound is sampled before the second passes. REF sets the reference and plays
        // nothing; REF matches (corret), B and B miss (error), REF matches; no scan follows the
        // fifth.
        val sounds = listOf("REF", "REF", "B", "B", "REF").map { showCode(it); sound().also { passSecond() } }
        val (match, miss) = activity.getColor(R.color.textBG) to activity.getColor(R.color.red)
        assertEquals(listOf(match, miss, miss, match), activity.colors().drop(1))
        assertEquals(listOf(null, R.raw.corret, R.raw.error, R.raw.error, R.raw.corret), sounds)
        assertFalse(previewing())
    }

    @Test fun tapRestartsAndScansPastTheFifthChangeNothing() {
        val activity = launch().get()
        // Five codes fill all five fields, then the player count is kept.
        listOf("REF", "A", "B", "C", "D").forEach { showCode(it); passSecond() }
        val played = players.size
        // A tap restarts preview, yet the next code changes no field and creates no player.
        activity.findViewById<View>(R.id.codeScanner)!!.performClick()
        assertTrue(previewing())
        showCode("REF")
        assertEquals(listOf("REF", "A", "B", "C", "D"), activity.texts())
        assertEquals(played, players.size)
    }

    @Test fun newScanRestartsTheActivityEmpty() {
        val activity = launch().get()
        showCode("REF")
        activity.findViewById<View>(R.id.newScanButton)!!.performClick()
        assertTrue(activity.isFinishing)
        val intent = shadowOf(activity).nextStartedActivity
        // The started intent is not run by Robolectric, so the next activity is launched by hand
        // and must start empty.
        val next = launch().get()
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf("", "", "", "", ""), next.texts())
        showCode("NEW")
        assertEquals("NEW", next.texts()[0])
    }

    @Test fun pauseReleasesTheCameraAndResumeStartsItAgain() {
        val controller = launch()
        showCode("REF")
        val camera = CameraShadow.opened!!
        controller.pause()
        assertTrue(camera.isReleased)
        // While paused, a second passing must not reopen the camera; resume opens a new one.
        passSecond()
        assertEquals(camera, CameraShadow.opened)
        controller.resume()
        assertTrue(CameraShadow.opened != camera && previewing())
    }

    @Test fun aScanErrorIsPrintedAndTheAppStaysUp() {
        // Without camera info no back camera exists, so the scanner's error is printed and the
        // activity keeps running.
        val activity = launch(backCamera = false).get()
        assertTrue(printed.toString().contains("Scan Error : No back camera"))
        assertFalse(activity.isFinishing)
    }
}
