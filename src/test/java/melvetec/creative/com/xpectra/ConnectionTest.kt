package melvetec.creative.com.xpectra

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.speaker.Speaker

/** Job 12: the speaker's A2DP connection, announced to BluetoothReceiver, leads to the BLE link. */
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
}
