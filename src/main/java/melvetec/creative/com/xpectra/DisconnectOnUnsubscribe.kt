package melvetec.creative.com.xpectra

import android.util.Log

import com.polidea.rxandroidble.RxBleConnection.RxBleConnectionState
import com.polidea.rxandroidble.RxBleDevice

import rx.functions.Action0

internal class DisconnectOnUnsubscribe(
    private val connector: DeviceConnector,
    private val device: RxBleDevice
) : Action0 {
    override fun call() {
        // Skipped while still CONNECTED, so the stored state and firmware version survive
        // unsubscribing.
        if (device.connectionState != RxBleConnectionState.CONNECTED) {
            Log.d("XpectraApplication", "Cancel observation on ${device.name}.")
            // Null-safe, because no notification subscription may exist yet.
            connector.application.notifySubscription?.unsubscribe()
            connector.application.store.connected = false
            connector.application.store.firmwareVersion = ""
        }
    }
}
