/*
 * Listens for A2DP connection-state broadcasts and forwards the two final transitions, connected
 * and disconnected, together with the device, to the application object. Intermediate states such
 * as connecting are only logged, and any other broadcast action is ignored.
 */
package melvetec.creative.com.xpectra

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

private val TAG = "BluetoothReceiver"

class BluetoothReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val app = context.applicationContext as XpectraApplication

        when (intent.action) {
            BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED -> {
                // A missing extra reads as -1, which matches neither case below, so such a
                // broadcast changes nothing.
                val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)
                val previousState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1)
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                Log.d(TAG, "A2DP state changed: [${device.address}] ${previousState} -> ${state}")

                when (state) {
                    BluetoothProfile.STATE_DISCONNECTED -> app.brDisconnected(device)
                    BluetoothProfile.STATE_CONNECTED -> app.brConnected(device)
                }
            }
        }
    }

}
