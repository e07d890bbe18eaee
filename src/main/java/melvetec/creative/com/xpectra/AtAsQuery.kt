/*
 * Writes the CRLF-terminated AT+AS? query to WRITE_CHAR_UUID and logs it. It then chains an
 * AT+RING? write on the same connection and logs what that second write emits.
 */
package melvetec.creative.com.xpectra

import com.polidea.rxandroidble.RxBleConnection

import kotlin.text.Charsets

import rx.Observable
import rx.functions.Func1

internal object AtAsQuery : Func1<RxBleConnection, Observable<ByteArray>> {
    override fun call(conn: RxBleConnection) : Observable<ByteArray> {
        return conn.writeCharacteristic(WRITE_CHAR_UUID,  "AT+AS?\r\n".toByteArray(charset = Charsets.UTF_8))
            .doOnNext(LogSentBytes)
            .flatMap(AtRingQuery(conn))
            .doOnNext(LogSentResponse)
    }
}
