/*
 * Logs at error level the discovery failure that remains after RetryPolicy gives up.
 */
package melvetec.creative.com.xpectra

import android.util.Log

import rx.functions.Action1

internal object LogDiscoveryFailure : Action1<Throwable> {
    override fun call(error: Throwable) {
        Log.e("XpectraApplication", "E1. Fail to discovery services: $error")
    }
}
