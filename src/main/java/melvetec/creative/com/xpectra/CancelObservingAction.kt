/*
 * Action with no input that only logs that observing BLE prerequisites was cancelled.
 */
package melvetec.creative.com.xpectra

import android.util.Log

import rx.functions.Action0

internal object CancelObservingAction : Action0 {
    override fun call() {
        Log.d("XpectraApplication", "Cancel observing BLE prerequisites.")
    }
}
