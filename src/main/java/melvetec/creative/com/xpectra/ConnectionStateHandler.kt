/*
 * Reacts to each connection-state change of one device by updating the application's store. On
 * CONNECTED it marks the store connected, unsubscribes stateChanged and starts readInfoAndSync.
 * Every other state, including null, falls through to mark the store disconnected and clear the
 * firmware version.
 */
package melvetec.creative.com.xpectra

import android.util.Log

import com.polidea.rxandroidble.RxBleConnection.RxBleConnectionState
import com.polidea.rxandroidble.RxBleDevice

import rx.functions.Action1

internal class ConnectionStateHandler(
    private val connector: DeviceConnector,
    private val device: RxBleDevice
) : Action1<RxBleConnectionState?> {
    override fun call(state: RxBleConnectionState?) {
        when (state) {
            RxBleConnectionState.CONNECTED -> {
                Log.d("XpectraApplication", "${device.name} connected")
                connector.application.store.connected = true
                connector.application.stateChanged?.unsubscribe()
                connector.application.readInfoAndSync()
                // Returning here keeps the reset below from undoing the connected flag just set.
                return
            }
            else -> {}
        }
        Log.d("XpectraApplication", "${device.name} not connected")
        connector.application.store.connected = false
        connector.application.store.firmwareVersion = ""
    }
}
