/*
 * Logs the bytes emitted by the AT+RING? write in AtAsQuery, decoded as UTF-8, with the same Sent
 * prefix as LogSentBytes.
 */
package melvetec.creative.com.xpectra

import android.util.Log

import kotlin.text.Charsets

import rx.functions.Action1

internal object LogSentResponse : Action1<ByteArray> {
    override fun call(bytes: ByteArray) {
        Log.d("XpectraApplication", "Sent: ${bytes.toString(Charsets.UTF_8)}")
    }
}
