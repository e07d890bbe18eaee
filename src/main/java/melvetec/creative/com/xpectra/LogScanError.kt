/*
 * Logs a scanning error together with its throwable at error level under the application tag.
 */
package melvetec.creative.com.xpectra

import android.util.Log

import rx.functions.Action1

internal object LogScanError : Action1<Throwable> {
    override fun call(error: Throwable) {
        Log.e("XpectraApplication", "Scanning Error: $error")
    }
}
