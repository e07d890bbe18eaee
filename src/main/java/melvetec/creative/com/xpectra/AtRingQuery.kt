/*
 * Second step of the AtAsQuery chain: it ignores whatever the earlier write emitted and writes the
 * CRLF-terminated AT+RING? query to WRITE_CHAR_UUID.
 */
package melvetec.creative.com.xpectra

import com.polidea.rxandroidble.RxBleConnection

import kotlin.text.Charsets

import rx.Observable
import rx.functions.Func1

internal class AtRingQuery(private val conn: RxBleConnection) : Func1<ByteArray, Observable<ByteArray>> {
    override fun call(written: ByteArray?): Observable<ByteArray> {
        return conn.writeCharacteristic(WRITE_CHAR_UUID, "AT+RING?\r\n".toByteArray(Charsets.UTF_8))
    }
}
