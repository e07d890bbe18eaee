package melvetec.creative.com.xpectra

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.speaker.Speaker

/** The link to the speaker, its reports, and what the link needs from the phone. */
@RunWith(RobolectricTestRunner::class)
class ConnectionTest {
    @Test
    fun a2dpConnectLeadsToTheSpeakerAndDisconnectShowsTheFooter() {
        val app = Phone.ready()
        val speaker = Speaker(app)
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        val footer = activity.findViewById<View>(R.id.bluetoothFooter)
        assertEquals(View.VISIBLE, footer.visibility)

        speaker.connectA2dp()
        Phone.idleUntil { app.store.connected && "AT+RING?" in speaker.received }
        assertEquals(View.GONE, footer.visibility)
        assertEquals("2.1.7", app.store.firmwareVersion)
        assertEquals(mapOf("12:34:56:78:9A:BC" to "ED:34:56:78:9A:BC"), app.store.macAddressMap)
        assertEquals(listOf("GP\$3\$lml,a,0:#3949ab;elux,ml:80;ebtm,ml:1\$", "AT+AS?", "AT+RING?"), speaker.received)

        speaker.disconnectA2dp()
        Phone.idleUntil { !app.store.connected }
        assertEquals(View.VISIBLE, footer.visibility)
        assertEquals("", app.store.firmwareVersion)
    }

    @Test
    fun speakerReportsUpdateTheStoreAndTheOpenScreen() {
        val (app, speaker, main) = Phone.start()
        val status = main.findViewById<TextView>(R.id.lightingStatus)
        speaker.notify("+GP\$1\$3\$")
        Phone.idleUntil { app.store.selectedPatternIndex == 2 }
        Phone.idleUntil { main.findViewById<RecyclerView>(R.id.lightingList).findViewHolderForAdapterPosition(2)!!.itemView.isSelected }
        speaker.notify("+GP\$1\$0\$")
        Phone.idleUntil { status.text == "OFF" }
        // An unknown category turns the lights on and keeps the selection; a count other than 1 and
        // an item that is no number are ignored, and later reports still arrive.
        speaker.notify("+GP\$1\$99\$")
        Phone.idleUntil { status.text == "ON" }
        speaker.notify("+GP\$2\$5\$")
        speaker.notify("+GP\$1\$ab;2\$")
        speaker.notify("VER=3.0.1")
        Phone.idleUntil { app.store.firmwareVersion == "3.0.1" }
        assertEquals(2, app.store.selectedPatternIndex)
        assertEquals(true, app.store.ledOn)

        val sources = Robolectric.setupActivity(SourcesActivity::class.java)
        speaker.notify("+AS:AUX")
        Phone.idleUntil { sources.findViewById<ListView>(R.id.sourceList).checkedItemPosition == 1 }
        val settings = Robolectric.setupActivity(SettingsActivity::class.java)
        speaker.notify("+RING:OFF")
        Phone.idleUntil { settings.findViewById<Spinner>(R.id.audioPrompts).selectedItemPosition == 0 }
    }

    @Test
    fun missingPermissionOrLocationOffIsAskedFor() {
        val app = Phone.ready()
        val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app).denyPermissions(*location)
        val speaker = Speaker(app)
        speaker.connectA2dp()
        Phone.idleUntil { true }
        val ask = shadowOf(app).nextStartedActivity
        assertEquals(PermissionRequestActivity::class.java.name, ask.component!!.className)
        val request = Robolectric.buildActivity(PermissionRequestActivity::class.java, ask).setup().get()
        assertEquals(location.toList(), shadowOf(request).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*location)
        request.onRequestPermissionsResult(1, location, intArrayOf(0, 0))
        assertEquals(true, request.isFinishing)

        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(false)
        speaker.connectA2dp()
        Phone.idleUntil { true }
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).nextStartedActivity.action)
        // The speaker leaves, which stops the scan that the grant started before it outlives the test.
        speaker.disconnectA2dp()
        Phone.idleUntil { true }
    }
}
