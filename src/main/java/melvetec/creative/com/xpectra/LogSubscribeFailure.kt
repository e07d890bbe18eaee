/*
 * Logs a subscribe failure together with its throwable at error level.
 */
package melvetec.creative.com.xpectra

import android.util.Log

import rx.functions.Action1

internal object LogSubscribeFailure : Action1<Throwable> {
    override fun call(error: Throwable) {
        Log.e("XpectraApplication", "E3. Failed to subscribe: $error")
    }
}
