/*
 * Maps a connection to notification setup on READ_CHAR_UUID, which emits an observable of incoming
 * byte arrays once notifications are enabled.
 */
package melvetec.creative.com.xpectra

import com.polidea.rxandroidble.RxBleConnection

import rx.Observable
import rx.functions.Func1

internal object SetupReadNotification : Func1<RxBleConnection, Observable<Observable<ByteArray>>> {
    override fun call(connection: RxBleConnection) = connection.setupNotification(READ_CHAR_UUID)
}
