/*
 * Logs the bytes a characteristic write emitted, decoded as UTF-8, at debug level; AtAsQuery calls
 * it after its first write.
 */
package melvetec.creative.com.xpectra

import android.util.Log

import kotlin.text.Charsets

import rx.functions.Action1

internal object LogSentBytes : Action1<ByteArray> {
    override fun call(bytes: ByteArray) {
        Log.d("XpectraApplication", "Sent: ${bytes.toString(Charsets.UTF_8)}")
    }
}
