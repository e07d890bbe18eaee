/*
 * Sets up a link to one BLE device and stores the shared connection observable and the state
 * subscription on the application. The connection is only built here, not subscribed.
 * Connection-state changes are handled on the main thread. The call order matters: conn must be
 * assigned before the timer fires, because DiscoveryScheduler reads it then and does nothing if it
 * is null.
 */
package melvetec.creative.com.xpectra

import com.polidea.rxandroidble.RxBleDevice
import com.polidea.rxandroidble.utils.ConnectionSharingAdapter

import java.util.concurrent.TimeUnit

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject

internal class DeviceConnector(val application: XpectraApplication)
        : (RxBleDevice) -> Subscription
{
    override fun invoke(device: RxBleDevice): Subscription {

        // A fresh subject on each call; emitting on it ends this connection through takeUntil.
        application.connPublishSubject = PublishSubject.create()
        application.conn = device.establishConnection(false)
            .takeUntil(application.connPublishSubject)
            .compose(ConnectionSharingAdapter())
            .observeOn(AndroidSchedulers.mainThread())

        // Unsubscribing this also runs DisconnectOnUnsubscribe, which clears the stored connection
        // flag and firmware version.
        application.stateSubscription = device.observeConnectionStateChanges()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnUnsubscribe(DisconnectOnUnsubscribe(this, device))
            .subscribe(ConnectionStateHandler(this, device))

        // Service discovery is started shortly afterwards; it triggers the actual connection.
        return rx.Observable.timer(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DiscoveryScheduler(this))
    }
}
