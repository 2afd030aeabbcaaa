@file:Suppress("DEPRECATION")

package com.valdanix.qrcontrol

import android.Manifest
import android.hardware.Camera
import android.os.Looper
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** Robolectric's camera, keeping the one that the scanner opened (and set its preview callback on) for the frames shown. */
@Implements(Camera::class)
class CameraShadow : ShadowCamera() {
    /**
     * Records the shadow whose camera got a preview callback. Release calls
     * setPreviewCallback(null), so opened still names the released camera until another one opens.
     */
    @Implementation
    override fun setPreviewCallback(callback: Camera.PreviewCallback?) {
        super.setPreviewCallback(callback)
        opened = this
    }

    fun previewSize(): Camera.Size = parameters.previewSize

    companion object {
        var opened: CameraShadow? = null
    }
}

/** The five result fields, reference first. */
val fields = listOf(R.id.firstData, R.id.secondData, R.id.thirdData, R.id.fourData, R.id.fiveData)

/** The players that MainActivity created, in order; a sound lasts a minute, so the last one started stays STARTED. */
val players = mutableListOf<ShadowMediaPlayer>()

/** Does the host's part in starting MainActivity: a back camera, sounds, and the permission answered as the dialog would. */
fun launch(results: IntArray? = intArrayOf(0), backCamera: Boolean = true): ActivityController<MainActivity> {
    // Top-level state from an earlier launch would otherwise carry into this one.
    CameraShadow.opened = null
    players.clear()
    if (backCamera) ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
    // A 60,000 ms length keeps each sound STARTED through the one-second idles of the tests.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
    ShadowMediaPlayer.setCreateListener { _, player -> players += player }
    // setup() runs create, start and resume first, so the request is answered only after it is
    // made.
    return Robolectric.buildActivity(MainActivity::class.java).setup().also { if (results != null) answer(it, results) }
}

/** The permission dialog pauses the activity, delivers its result and resumes it. */
fun answer(controller: ActivityController<MainActivity>, results: IntArray) {
    controller.pause()
    // Only a first result of 0 (PERMISSION_GRANTED) grants. An empty array, as from a dismissed
    // dialog, grants nothing.
    if (results.firstOrNull() == 0) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    // 123 is the request code that the activity uses, as asserted in MainActivityTest.
    controller.get().onRequestPermissionsResult(123, arrayOf(Manifest.permission.CAMERA), results)
    controller.resume()
}

/** Shows the camera one NV21 preview frame, with the luminance at (x, y) that image gives for the preview size. */
fun show(image: (width: Int, height: Int) -> (x: Int, y: Int) -> Int) {
    // With no camera opened (permission denied), the frame is dropped.
    val camera = CameraShadow.opened ?: return
    val size = camera.previewSize()
    val luminance = image(size.width, size.height)
    // NV21 is width*height luminance bytes followed by half as many chroma bytes. -128 is the
    // neutral 0x80. For example, 640x480 gives 307,200 + 153,600 = 460,800 bytes.
    val frame = ByteArray(size.width * size.height * 3 / 2) { i ->
        if (i < size.width * size.height) luminance(i % size.width, i / size.width).toByte() else -128
    }
    camera.invokePreviewCallback(frame)
}

/**
 * The code is encoded at the full preview size. Dark modules give 0 and light ones 255.
 */
fun showCode(text: String) = show { width, height ->
    val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
    { x, y -> if (code[x, y]) 0 else 255 }
}

/**
 * Advances the main looper clock by one second, running whatever was posted with a delay up to
 * then.
 */
fun passSecond() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
