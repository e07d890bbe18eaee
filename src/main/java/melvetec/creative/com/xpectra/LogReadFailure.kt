/*
 * Logs a failed read together with its throwable, at debug rather than error level.
 */
package melvetec.creative.com.xpectra

import android.util.Log

import rx.functions.Action1

internal object LogReadFailure : Action1<Throwable> {
    override fun call(error: Throwable) {
        Log.d("XpectraApplication", "E4. Read operation failed: $error")
    }
}
