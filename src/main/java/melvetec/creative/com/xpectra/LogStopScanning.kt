/*
 * Action with no input that logs that scanning stopped.
 */
package melvetec.creative.com.xpectra

import android.util.Log

import rx.functions.Action0

internal object LogStopScanning : Action0 {
    override fun call() {
        Log.d("XpectraApplication", "Stop scanning.")
    }
}
