/*
 * Hosts the app's single-activity UI: a lazily built Coordinator decides which fragment fills
 * R.id.view_container, and the activity serves it back through the ActivityHost methods for
 * fragments, toasts, dialogs and backup notices. Lifecycle callbacks become Destination events:
 * resume sends Register, pause and user-leave send Confirm, back sends Home, and a save during a
 * configuration change sends Hint. onCreate checks lock-screen security and storage permissions,
 * then either restores saved coordinator state and re-visits the existing fragment or initialises
 * the coordinator afresh. The accelerometer listener runs only between onResume and onPause and
 * sends Register on strong shakes.
 */
package org.bradara.securememos

import android.Manifest
import android.app.AlertDialog
import android.app.KeyguardManager
import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import org.bradara.securememos.navigation.ActivityHost
import org.bradara.securememos.navigation.AppContainer
import org.bradara.securememos.navigation.Coordinator
import org.bradara.securememos.navigation.Destination
import org.bradara.securememos.navigation.ModelVisitor

/**
 * An activity that acts as a host for the various [Fragment]s and
 * implements the [ActivityHost] interface so it can easily display any
 * fragment to the user through [showFragment]. [isSecureDeviceAvailable] reports whether
 * the device has a secure lock screen ([KeyguardManager.isKeyguardSecure])
 * and the `USE_BIOMETRIC` permission is granted.
 */
class MainActivity : AppCompatActivity(), ActivityHost, SensorEventListener {

    /**
     * Assigned in onCreate; used to register this activity as a listener in onResume and to
     * unregister it in onPause.
     */
    private var sensorManager: SensorManager? = null

    /**
     * Null when the device has no accelerometer, since getDefaultSensor returns null then.
     */
    private var accelerometer: Sensor? = null

    /**
     * Set once in onCreate from hasSecureLock, so a lock-screen change while the activity lives is
     * not seen.
     */
    private var secureDeviceAvailable: Boolean = false

    /**
     * Wall-clock ms of the last counted shake; starting at 0 lets the first shake pass the
     * debounce check.
     */
    private var lastShakeTime: Long = 0L

    /**
     * Counts shakes that are no more than 3000 ms apart; reset after a longer gap.
     */
    private var shakeCount = 0

    /**
     * Created on first use, in onCreate at the latest; every lifecycle event and host call goes
     * through this one instance.
     */
    private val mainCoordinator by lazy { Coordinator(this, AppContainer(this)) }

    /**
     * Created lazily by findViewCached and maps a view id to its view.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * An empty array, which Android passes when the request is interrupted, counts as denied;
     * otherwise true only if every entry is PERMISSION_GRANTED.
     */
    private fun allGranted(results: IntArray): Boolean {
        if (results.isEmpty()) return false
        for (grantResult in results) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) return false
        }

        return true
    }

    /**
     * True only on API 23 or later with a secure keyguard and USE_BIOMETRIC granted; each failed
     * check returns false early.
     */
    private fun hasSecureLock(): Boolean {
        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        val packageManager = packageManager

        // Below API 23 this is always false, so isSecureDeviceAvailable reports false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false

        if (!keyguardManager.isKeyguardSecure)
            return false
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_BIOMETRIC)
            != PackageManager.PERMISSION_GRANTED) return false
        packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
        return true
    }

    /**
     * Stores in STORAGE_PERMISSION_GRANTED whether both read and write storage are granted. If not
     * and no rationale is due for either, it asks directly and the answer arrives in
     * onRequestPermissionsResult; otherwise the snackbar's OK action makes the same request.
     */
    private fun requestStoragePermissions() {
        val writePermissionGranted = ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val readPermissionGranted = ContextCompat.checkSelfPermission(this,
            Manifest.permission.READ_EXTERNAL_STORAGE)

        if (writePermissionGranted == PackageManager.PERMISSION_GRANTED &&
            readPermissionGranted == PackageManager.PERMISSION_GRANTED)
            STORAGE_PERMISSION_GRANTED[0] = true
        else {
            STORAGE_PERMISSION_GRANTED[0] = false
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                    PERMISSIONS,
                    REQUEST_EXTERNAL_STORAGE_RW)
            } else {
                showSnackbar(resources.getString(R.string.permission_external_mem_rationale))
            }
        }
    }


    /**
     * Only readings matter, so accuracy changes are ignored.
     */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    /**
     * After recreation the fragment manager has already rebuilt the previous fragment, which must
     * be given the coordinator again as showFragment does for new ones; an empty container is
     * skipped.
     */
    private fun restoreFragment() {
        supportFragmentManager
            .findFragmentById(R.id.view_container)?.let {
                // Any fragment in the container must implement ModelVisitor, or this cast
                // throws.
                val visitor = it as ModelVisitor
                visitor.visit(mainCoordinator)
            }
    }
    /**
     * Back never pops or finishes directly, and super is not called; the coordinator decides what
     * Home means.
     */
    override fun onBackPressed() {
        mainCoordinator.handleEvent(Destination.Home())
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        supportActionBar?.hide()
        // disable screenshots
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE)

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

        secureDeviceAvailable = hasSecureLock()

        requestStoragePermissions()

        // A bundle means recreation: the rebuilt fragment is re-visited, then the state stored by
        // onSaveInstanceState is handed to the coordinator; on a first start the coordinator
        // initialises itself instead.
        savedInstanceState?.let {
            restoreFragment()
            mainCoordinator.restoreState(it.getSerializable(COORDINATOR_STATE_KEY))
        }?:let {
            mainCoordinator.initialize()
        }
    }

    /**
     * Each call makes a new instance, gives it the coordinator before attaching, and replaces the
     * container's content; commit is asynchronous, so the fragment is not yet attached when this
     * returns.
     */
    override fun showFragment(fragmentClass: Class<out Fragment>) {
        // The class needs a public no-argument constructor and must implement ModelVisitor, or
        // this throws.
        val visitor = fragmentClass.newInstance() as ModelVisitor
        visitor.visit(mainCoordinator)

        supportFragmentManager.apply {
            beginTransaction().run {
                replace(R.id.view_container, visitor as Fragment)
                commit()
            }
        }
    }

    override fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * An empty title gives an untitled dialog; the only button closes it and calls
     * dialogClickListener.
     */
    override fun showDialog(title: String, message: String,
                            dialogClickListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this).apply {
            when {
                title.isNotEmpty() -> setTitle(title).setMessage(message)
                else -> setMessage(message)
            }
            setPositiveButton(resources.getString(R.string.label_close),
                dialogClickListener)
        }.show()
    }

    /**
     * Indefinite snackbar on the fragment container; the cast throws if that view is missing or
     * not a FrameLayout. Its OK action repeats the storage permission request.
     */
    fun showSnackbar(message: String) {
        val snackBar = Snackbar.make(findViewCached(R.id.view_container) as FrameLayout, message,
            Snackbar.LENGTH_INDEFINITE)
        snackBar.run {
            setActionTextColor(Color.YELLOW)
            setAction(android.R.string.ok) {
                ActivityCompat.requestPermissions(this@MainActivity,
                    PERMISSIONS,
                    REQUEST_EXTERNAL_STORAGE_RW)
            }
            val tv = snackBar.view.findViewById(R.id.snackbar_text) as TextView
            tv.setTextColor(Color.WHITE)
            show()
        }
    }

    /**
     * One listener handles both buttons and tells them apart by its which argument.
     */
    override fun showConfirmDialog(title: String, message: String,
                            dialogClickListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this).apply {
            when {
                title.isNotEmpty() -> setTitle(title).setMessage(message)
                else -> setMessage(message)
            }
            setPositiveButton(resources.getString(R.string.label_yes),
                dialogClickListener)
            setNegativeButton(resources.getString(R.string.label_no),
                dialogClickListener)
        }.show()
    }

    /**
     * Searches once per id and stores the result; a stored null reads back as null, so that id is
     * searched again next time.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache === null) viewCache = HashMap()
        var view = viewCache!!.get(id)
        if (view === null) {
            view = findViewById(id)
            viewCache!!.put(id, view)
        }

        return view
    }

    override fun finishActivity() {
        finish()
    }

    override fun isSecureDeviceAvailable(): Boolean = secureDeviceAvailable

    /**
     * Tells the Android backup service that app data changed, so a backup gets scheduled.
     */
    override fun notifyDataChanged() {
        BackupManager(this).dataChanged()
    }

    override fun onDestroy() {
        // Runs on every destroy, including recreation for configuration changes.
        mainCoordinator.clearMemos()
        super.onDestroy()
    }
    override fun onPause() {
        // Confirm is sent before the sensor listener is removed; onResume later sends Register.
        mainCoordinator.handleEvent(Destination.Confirm())
        super.onPause()
        sensorManager?.unregisterListener(this)
    }
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        // Other request codes are ignored; otherwise the shared flag is overwritten with the
        // outcome of allGranted.
        if (requestCode != REQUEST_EXTERNAL_STORAGE_RW) return
        if (allGranted(grantResults)) {
            STORAGE_PERMISSION_GRANTED[0] = true
        } else {
            STORAGE_PERMISSION_GRANTED[0] = false
        }
    }
    override fun onResume() {
        super.onResume()
        sensorManager?.registerListener(this,
            accelerometer,
            SensorManager.SENSOR_DELAY_NORMAL)

        supportActionBar?.hide()

        // Sent on every resume, including the first one after onCreate.
        mainCoordinator.handleEvent(Destination.Register())
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Hint goes out only when the save is due to a configuration change, before the
        // coordinator state is written for onCreate to read back.
        if (isChangingConfigurations) {
            mainCoordinator.handleEvent(Destination.Hint())
        }

        outState.putSerializable(COORDINATOR_STATE_KEY, mainCoordinator.saveState())
    }
    /**
     * Dividing by standard gravity gives about 1 g at rest. A reading of (25, 10, 9.81) m/s²
     * becomes about (2.55, 1.02, 1.0) g, magnitude about 2.92, which exceeds 2.7 and counts as a
     * shake.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        event?.let { sensorEvent ->
            sensorEvent.sensor?.let {
                if (it.type != Sensor.TYPE_ACCELEROMETER) return@let
                val x = sensorEvent.values[0].toDouble()
                val y = sensorEvent.values[1].toDouble()
                val z = sensorEvent.values[2].toDouble()

                // acceleration per axis in units of g
                val gX = x / SensorManager.GRAVITY_EARTH
                val gY = y / SensorManager.GRAVITY_EARTH
                val gZ = z / SensorManager.GRAVITY_EARTH

                val accelerationSquared = gX * gX + gY * gY + gZ * gZ
                if (Math.sqrt(accelerationSquared) > 2.7f) {
                    val actualTime = System.currentTimeMillis()
                    // A shake within SHAKE_DELAY_MS of the last counted one is dropped, so one
                    // movement with several strong readings sends one event. Example: last at 1000
                    // ms, a reading at 1300 ms is dropped because 1500 > 1300.
                    if (lastShakeTime + SHAKE_DELAY_MS > actualTime) {
                        return@let
                    }

                    // A gap of more than 3000 ms starts the count again from zero.
                    if (lastShakeTime + 3000 < actualTime) shakeCount = 0

                    lastShakeTime = actualTime
                    ++shakeCount

                    // a detected shake is reported to the coordinator
                    mainCoordinator.handleEvent(Destination.Register())
                }
            }
        }
    }

    override fun onUserLeaveHint() {
        mainCoordinator.handleEvent(Destination.Confirm())
        super.onUserLeaveHint()
    }

    companion object {
        /**
         * Requested together; both must be granted for the storage flag to become true.
         */
        val PERMISSIONS = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                                  Manifest.permission.WRITE_EXTERNAL_STORAGE)
        private const val REQUEST_EXTERNAL_STORAGE_RW = 0
        /**
         * Bundle key for the coordinator state written in onSaveInstanceState and read in
         * onCreate.
         */
        private const val COORDINATOR_STATE_KEY = "CoordinatorState"
        /**
         * One-element array, so the flag can be read and written through the companion; index 0
         * holds the latest known grant state.
         */
        val STORAGE_PERMISSION_GRANTED = booleanArrayOf(false)
        /**
         * Minimum gap in ms between counted shakes.
         */
        private const val SHAKE_DELAY_MS = 500
        val lock = Any()
    }
}
