/*
 * Maps an established connection to its GATT service discovery, used by DiscoveryScheduler through
 * flatMap whenever the shared connection emits.
 */
package melvetec.creative.com.xpectra

import com.polidea.rxandroidble.RxBleConnection
import com.polidea.rxandroidble.RxBleDeviceServices

import rx.Observable
import rx.functions.Func1

internal object DiscoverServices : Func1<RxBleConnection, Observable<RxBleDeviceServices>> {
    override fun call(connection: RxBleConnection) : Observable<RxBleDeviceServices> {
        return connection.discoverServices()
    }
}
