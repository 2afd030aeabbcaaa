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
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val printed = ByteArrayOutputStream()
    private val stdout = System.out
    private val fields = listOf(R.id.firstData, R.id.secondData, R.id.thirdData, R.id.fourData, R.id.fiveData)

    @Before fun capture() = System.setOut(PrintStream(printed, true))

    @After fun restore() = System.setOut(stdout)

    private fun MainActivity.field(index: Int) = findViewById<TextView>(fields[index])

    private fun previewing() = CameraShadow.opened!!.isPreviewing

    private fun sounds() = players.filter { it.state.name == "STARTED" }.map { it.sourceResId }

    @Test fun startsWithItsLayoutUnderItsTheme() {
        val activity = launch(null).get()
        val scanner = activity.findViewById<View>(R.id.codeScanner)!!
        assertTrue(scanner is CodeScannerView && scanner.parent is ConstraintLayout)
        (fields + R.id.newScanButton).forEach { assertEquals(scanner.parent, activity.findViewById<View>(it)!!.parent) }
        val primary = TypedValue().also { activity.theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, it, true) }
        assertEquals(activity.getColor(R.color.purple_500), primary.data)
        assertEquals(0xFFE53935.toInt(), activity.getColor(R.color.red))
    }
}
