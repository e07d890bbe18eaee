/*
 * Action with no input that logs that listening for notifications stopped.
 */
package melvetec.creative.com.xpectra

import android.util.Log

import rx.functions.Action0

internal object LogStopNotification : Action0 {
    override fun call() {
        Log.d("XpectraApplication", "Stop listening notification.")
    }
}
