package melvetec.creative.com.xpectra

import android.util.Log

import com.polidea.rxandroidble.RxBleDevice

import rx.functions.Action0

internal class DisconnectOnUnsubscribe(
    private val connector: DeviceConnector,
    private val device: RxBleDevice
) : Action0 {
    override fun call() {
        // Only brDisconnected unsubscribes, once it has ended the connection. The device may still
        // report CONNECTED until RxAndroidBle has closed the link, and the state observed after that
        // no longer arrives, so the stored state is cleared here.
        Log.d("XpectraApplication", "Cancel observation on ${device.name}.")
        // Null-safe, because no notification subscription may exist yet.
        connector.application.notifySubscription?.unsubscribe()
        connector.application.store.connected = false
        connector.application.store.firmwareVersion = ""
    }
}
