/*
 * Logs a fixed sync-success message and ignores the content of the bytes received.
 */
package melvetec.creative.com.xpectra

import android.util.Log

import rx.functions.Action1

internal object LogSyncOk : Action1<ByteArray> {
    override fun call(bytes: ByteArray) {
        Log.d("XpectraApplication", "R4. Sync OK")
    }
}
