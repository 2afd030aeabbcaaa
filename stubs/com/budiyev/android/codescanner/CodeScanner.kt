// Replacement for the code-scanner library com.budiyev.android.codescanner, which no registry here
// serves: only the members that QRControl calls. It opens the back camera through
// android.hardware.Camera and decodes the camera's NV21 preview frames with ZXing.
@file:Suppress("DEPRECATION")

package com.budiyev.android.codescanner

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceView
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer

/**
 * Only SAFE here; the library's AutoFocusMode also has CONTINUOUS.
 */
enum class AutoFocusMode { SAFE }

/**
 * Only SINGLE here; the library's ScanMode also has CONTINUOUS and PREVIEW.
 */
enum class ScanMode { SINGLE }

fun interface DecodeCallback {
    fun onDecoded(result: Result)
}

fun interface ErrorCallback {
    fun onError(error: Throwable)
}

/** The view of the layout in which the camera's preview shows. */
class CodeScannerView(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs)

class CodeScanner(context: Context, private val view: CodeScannerView) {
    var camera = CAMERA_BACK
    var formats = ALL_FORMATS
    var autoFocusMode = AutoFocusMode.SAFE
    var scanMode = ScanMode.SINGLE
    var isAutoFocusEnabled = true
    var isFlashEnabled = false
    var decodeCallback: DecodeCallback? = null
    var errorCallback: ErrorCallback? = null

    private var device: Camera? = null
    // In SINGLE mode a result stops decoding until startPreview is called again
    private var decoding = false

    fun startPreview() {
        try {
            val opened = device ?: open().also { device = it }
            opened.startPreview()
            if (opened.parameters.focusMode == Camera.Parameters.FOCUS_MODE_AUTO) opened.autoFocus(null)
            decoding = true
        } catch (e: Exception) {
            errorCallback?.onError(e)
        }
    }

    fun releaseResources() {
        decoding = false
        device?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        device = null
    }

    private fun open(): Camera {
        val info = Camera.CameraInfo()
        val id = (0 until Camera.getNumberOfCameras()).firstOrNull { Camera.getCameraInfo(it, info); info.facing == camera }
            ?: throw IllegalStateException("No back camera")
        val opened = Camera.open(id)
        val parameters = opened.parameters
        val focus = if (isAutoFocusEnabled) Camera.Parameters.FOCUS_MODE_AUTO else Camera.Parameters.FOCUS_MODE_FIXED
        if (focus in parameters.supportedFocusModes.orEmpty()) parameters.focusMode = focus
        val flash = if (isFlashEnabled) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
        if (flash in parameters.supportedFlashModes.orEmpty()) parameters.flashMode = flash
        opened.parameters = parameters
        opened.setPreviewDisplay(view.holder)
        val size = parameters.previewSize
        opened.setPreviewCallback { data, _ -> if (decoding) decode(data, size.width, size.height) }
        return opened
    }

    private fun decode(data: ByteArray, width: Int, height: Int) {
        val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
        val result = try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.POSSIBLE_FORMATS to formats))
        } catch (e: NotFoundException) {
            return
        }
        decoding = false
        device?.stopPreview()
        // Called on the thread that delivered the preview frame, whereas the library calls its
        // decode callback on a worker thread.
        decodeCallback?.onDecoded(result)
    }

    companion object {
        const val CAMERA_BACK = Camera.CameraInfo.CAMERA_FACING_BACK
        val ALL_FORMATS: List<BarcodeFormat> = BarcodeFormat.values().toList()
    }
}
