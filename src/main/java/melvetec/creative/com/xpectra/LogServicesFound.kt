/*
 * Success handler for service discovery that logs only how many GATT services the device reported,
 * not which ones.
 */
package melvetec.creative.com.xpectra

import android.util.Log

import com.polidea.rxandroidble.RxBleDeviceServices

import rx.functions.Action1

internal object LogServicesFound : Action1<RxBleDeviceServices> {
    override fun call(discoveryResult: RxBleDeviceServices) {
        Log.d("XpectraApplication", "R1. ${discoveryResult.bluetoothGattServices.size} services found.")
    }
}
