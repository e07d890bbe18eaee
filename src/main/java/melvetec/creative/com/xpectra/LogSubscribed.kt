/*
 * Logs the string form of the notification observable it receives to confirm setup; it does not
 * subscribe to that observable.
 */
package melvetec.creative.com.xpectra

import android.util.Log

import rx.Observable
import rx.functions.Action1

internal object LogSubscribed : Action1<Observable<ByteArray>> {
    override fun call(notifications: Observable<ByteArray>) {
        Log.d("XpectraApplication", "R3. Subscibe [$notifications] OK")
    }
}
