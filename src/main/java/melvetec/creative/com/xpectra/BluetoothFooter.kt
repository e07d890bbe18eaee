package melvetec.creative.com.xpectra

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View

/**
 * Wires the screen's "not connected" footer: a tap opens the system Bluetooth settings, where the
 * speaker is paired and connected.
 */
class BluetoothFooter(activity: Activity) {
    init {
        activity.findViewById<View>(R.id.bluetoothFooter).setOnClickListener {
            activity.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
        }
    }
}
