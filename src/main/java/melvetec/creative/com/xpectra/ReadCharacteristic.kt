/*
 * Maps a connection to a single read of READ_CHAR_UUID that emits the characteristic's bytes;
 * suited to flatMap on the connection.
 */
package melvetec.creative.com.xpectra

import com.polidea.rxandroidble.RxBleConnection

import rx.Observable
import rx.functions.Func1

internal object ReadCharacteristic : Func1<RxBleConnection, Observable<ByteArray>> {
    override fun call(connection: RxBleConnection) = connection.readCharacteristic(READ_CHAR_UUID)
}
