/*
 * Scans codes with the back camera and checks up to four follow-up scans against the first one.
 * Each result goes into its own text field, and each follow-up also gets a colour and a sound for
 * match or mismatch. onCreate builds the view and either asks for camera permission or starts the
 * scanner at once; onRequestPermissionsResult starts it later if the user grants it. The decode
 * callback counts results in scanCounter and picks a field from that count. onPause cancels
 * pending restarts and frees the camera, onResume restarts the preview, and the new-scan button
 * recreates the activity to reset everything.
 */
package com.valdanix.qrcontrol

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.DecodeCallback
import com.budiyev.android.codescanner.ErrorCallback
import com.budiyev.android.codescanner.ScanMode
import com.valdanix.qrcontrol.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {
    private lateinit var  qrScanner:CodeScanner
    /**
     * Counts decoded results since this activity was created and is only ever incremented, so a
     * new round needs the new-scan button. Results past the fifth match no branch below and are
     * only printed.
     */
    var scanCounter = 0
    private lateinit var mediaPlayer:MediaPlayer
    private lateinit var binding:ActivityMainBinding
    /**
     * Bound to the main looper, so the delayed preview restarts run on the UI thread; onPause
     * empties its queue.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        val view = binding.root

        mediaPlayer = MediaPlayer()

        setContentView(view)

        // Request code 123 has to match the value tested in onRequestPermissionsResult, or
        // startScanning is not reached after the user grants access.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED){
            ActivityCompat.requestPermissions(this,arrayOf(Manifest.permission.CAMERA),123)
        }else{
            startScanning()
        }

        // Starting a fresh MainActivity and finishing this one throws away scanCounter, the player
        // and all five fields, which begins a new comparison round.
        binding.newScanButton.setOnClickListener {
            val intent = Intent(this,MainActivity::class.java)
            startActivity(intent)
            finish()
        }

    }

    /**
     * Runs only once camera permission is held, either from onCreate or from the permission
     * result, and it is what initialises qrScanner. It does not open the preview itself; onResume,
     * the delayed restarts and a tap on the view do that.
     */
    private fun startScanning() {
        val scannerView = binding.codeScanner
        qrScanner = CodeScanner(this,scannerView)
        qrScanner.apply {
            camera = CodeScanner.CAMERA_BACK
            formats = CodeScanner.ALL_FORMATS

            autoFocusMode = AutoFocusMode.SAFE
            // In single mode the preview stops after each decode, so every branch that expects
            // another scan must call startPreview again.
            scanMode = ScanMode.SINGLE
            isAutoFocusEnabled = true
            isFlashEnabled = false

            decodeCallback = DecodeCallback {
                // The counter change and all view updates are posted to the UI thread, so they
                // happen one result at a time.
                runOnUiThread {

                    scanCounter++

                    println("Scan Result : ${it.text}")

                    // The first scan is the reference; scans 2 to 5 are checked against it
                    when(scanCounter){
                        1 -> {
                            // Only the reference field gets its colour from the night-mode bits;
                            // if uiMode reports neither yes nor no, the layout's default colour
                            // stays.
                            val nightModeFlags = applicationContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

                            when(nightModeFlags){
                                Configuration.UI_MODE_NIGHT_YES -> binding.firstData.setTextColor(ContextCompat.getColor(this@MainActivity,R.color.white))
                                Configuration.UI_MODE_NIGHT_NO -> binding.firstData.setTextColor(ContextCompat.getColor(this@MainActivity,R.color.black))
                            }

                            binding.firstData.text = it.text

                            // One second passes before the camera reopens, so the same code held
                            // in view is not read again straight away.
                            handler.postDelayed({
                                qrScanner.startPreview()
                            },1000)
                        }

                        2 -> {
                            binding.secondData.text = it.text

                            // Each follow-up is compared with the reference text in firstData, not
                            // with the scan before it. A matching scan gets the textBG colour and
                            // the corret sound; any other gets red and the error sound.
                            if(binding.firstData.text == binding.secondData.text){

                                // The player is released and replaced on every result; the
                                // instance created in onCreate is never started.
                                mediaPlayer.release()
                                // The player from the previous result is released before a new one
                                // is built from the raw resource, so only one player is held at a
                                // time.
                                mediaPlayer = MediaPlayer.create(this@MainActivity,R.raw.corret)
                                mediaPlayer.start()
                                binding.secondData.setTextColor(ContextCompat.getColor(this@MainActivity,R.color.textBG))
                                handler.postDelayed({
                                    qrScanner.startPreview()
                                },1000)

                            }else{

                                mediaPlayer.release()
                                mediaPlayer = MediaPlayer.create(this@MainActivity,R.raw.error)
                                mediaPlayer.start()
                                binding.secondData.setTextColor(ContextCompat.getColor(this@MainActivity,R.color.red))
                                handler.postDelayed({
                                    qrScanner.startPreview()
                                },1000)

                            }

                        }

                        // Third result follows the same pattern: fill the field, compare with the
                        // first, play, colour, restart the preview after one second.
                        3 -> {
                            binding.thirdData.text = it.text

                            if (binding.firstData.text == binding.thirdData.text){

                                mediaPlayer.release()
                                mediaPlayer = MediaPlayer.create(this@MainActivity,R.raw.corret)
                                mediaPlayer.start()
                                binding.thirdData.setTextColor(ContextCompat.getColor(this@MainActivity,R.color.textBG))
                                handler.postDelayed({
                                    qrScanner.startPreview()
                                },1000)

                            }else{

                                mediaPlayer.release()
                                mediaPlayer = MediaPlayer.create(this@MainActivity,R.raw.error)
                                mediaPlayer.start()
                                binding.thirdData.setTextColor(ContextCompat.getColor(this@MainActivity,R.color.red))
                                handler.postDelayed({
                                    qrScanner.startPreview()
                                },1000)

                            }

                        }

                        // Fourth result, handled the same way against the reference.
                        4 -> {

                            binding.fourData.text = it.text

                            if (binding.firstData.text == binding.fourData.text){

                                mediaPlayer.release()
                                mediaPlayer = MediaPlayer.create(this@MainActivity,R.raw.corret)
                                mediaPlayer.start()
                                binding.fourData.setTextColor(ContextCompat.getColor(this@MainActivity,R.color.textBG))

                                handler.postDelayed({
                                    qrScanner.startPreview()
                                },1000)

                            }else{

                                mediaPlayer.release()
                                mediaPlayer = MediaPlayer.create(this@MainActivity,R.raw.error)
                                mediaPlayer.start()
                                binding.fourData.setTextColor(ContextCompat.getColor(this@MainActivity,R.color.red))
                                handler.postDelayed({
                                    qrScanner.startPreview()
                                },1000)

                            }

                        }

                        // The fifth result does not restart the preview, so scanning stops here
                        // until the scanner view is tapped. Any scan after that raises the counter
                        // past five and only gets printed.
                        5 -> {
                            binding.fiveData.text = it.text

                            if (binding.firstData.text == binding.fiveData.text){

                                mediaPlayer.release()
                                mediaPlayer = MediaPlayer.create(this@MainActivity,R.raw.corret)
                                mediaPlayer.start()
                                binding.fiveData.setTextColor(ContextCompat.getColor(this@MainActivity,R.color.textBG))

                            }else{

                                mediaPlayer.release()
                                mediaPlayer = MediaPlayer.create(this@MainActivity,R.raw.error)
                                mediaPlayer.start()
                                binding.fiveData.setTextColor(ContextCompat.getColor(this@MainActivity,R.color.red))

                            }

                        }

                    }

                }
            }

            // Decoding and camera errors are only printed; no field or counter changes.
            errorCallback = ErrorCallback {
                runOnUiThread {
                    println("Scan Error : ${it.message}")
                }
            }

            // A tap on the scanner view reopens the preview by hand, which is the only way to scan
            // again after the fifth result.
            scannerView.setOnClickListener { qrScanner.startPreview() }

        }

    }

    /**
     * On denial startScanning is never called, qrScanner stays uninitialised, and the
     * isInitialized checks in onResume and onPause keep those methods from touching it.
     */
    override fun onRequestPermissionsResult(requestCode: Int,permissions: Array<out String>,grantResults: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 123){
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this,"Camera Permission Granted",Toast.LENGTH_LONG).show()
                startScanning()
            }else{
                Toast.makeText(this,"Camera Permission DENIED",Toast.LENGTH_LONG).show()
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // The scanner may not exist yet while the permission request is still pending or was
        // denied.
        if (::qrScanner.isInitialized){
            qrScanner.startPreview()
        }
    }

    override fun onPause() {
        // A delayed preview restart must not reopen the camera once it is released here.
        handler.removeCallbacksAndMessages(null)
        if (::qrScanner.isInitialized){
            // Frees the camera while the activity is in the background; onResume reopens the
            // preview on the same scanner object.
            qrScanner.releaseResources()
        }
        // Pending restarts are cancelled and the camera is freed before the superclass pause runs.
        super.onPause()
    }

}
