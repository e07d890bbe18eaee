package melvetec.creative.com.xpectra

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.speaker.Speaker

/** The phone's side of a run: permissions granted, Bluetooth and location on, a main looper to idle. */
object Phone {
    fun ready(): XpectraApplication {
        val app = RuntimeEnvironment.getApplication() as XpectraApplication
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
        return app
    }

    /**
     * Starts the app as Android does, with the speaker already playing over A2DP, and returns once
     * the app has linked to the speaker over Bluetooth LE and synced; [clear] forgets that sync.
     */
    fun start(clear: Boolean = true): Triple<XpectraApplication, Speaker, MainActivity> {
        val app = ready()
        val speaker = Speaker(app)
        speaker.connectA2dp(announce = false)
        val main = Robolectric.setupActivity(MainActivity::class.java)
        // The speaker's prompts are on: its answer to AT+RING?, the last query, has been read.
        idleUntil { app.store.connected && app.store.audioPrompt == 1 }
        if (clear) speaker.received.clear()
        return Triple(app, speaker, main)
    }

    /** Waits until the speaker has received [count] new lines, and returns them. */
    fun sent(speaker: Speaker, count: Int = 1): List<String> {
        idleUntil { speaker.received.size >= count }
        return List(speaker.received.size) { speaker.received.removeAt(0) }
    }

    /** Runs the main looper, and lets RxAndroidBle's own threads run, until [done] holds. */
    fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < deadline) { "timed out waiting" }
            Thread.sleep(10)
        }
    }
}
