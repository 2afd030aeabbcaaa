package com.valdanix.qrcontrol

import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File
import javax.imageio.ImageIO

/**
 * The start: runs QRControl under Robolectric as a device would, the camera permission granted (denied with
 * -Ddenied), and shows the camera each PNG image of -Dimages (a comma-separated list) as one preview frame, a second
 * apart, printing what the screen shows after each.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test fun run() {
        // -1 is PERMISSION_DENIED.
        val activity = launch(intArrayOf(if (System.getProperty("denied") == null) 0 else -1)).get()
        for (path in System.getProperty("images").orEmpty().split(",").filter { it.isNotBlank() }) {
            val image = ImageIO.read(File(path))
            val played = players.size
            show { width, height ->
                val scale = maxOf(image.width.toDouble() / width, image.height.toDouble() / height);
                { x, y ->
                    val (imageX, imageY) = (x * scale).toInt() to (y * scale).toInt()
                    // Frame pixels past the image's edge are white.
                    if (imageX >= image.width || imageY >= image.height) 255 else image.getRGB(imageX, imageY).let {
                        ((it shr 16 and 255) * 299 + (it shr 8 and 255) * 587 + (it and 255) * 114) / 1000
                    }
                }
            }
            passSecond()
            println("$path:")
            for (id in fields) {
                val field = activity.findViewById<TextView>(id)!!
                println("  ${activity.resources.getResourceEntryName(id)}: ${field.text} #%08X".format(field.currentTextColor))
            }
            // Only the players created for this image.
            println("  sound: " + players.drop(played).joinToString { activity.resources.getResourceEntryName(it.sourceResId) })
            println("  toast: " + ShadowToast.getTextOfLatestToast())
        }
    }
}
