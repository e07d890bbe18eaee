/*
 * Logs a firmware-version read failure at error level; the throwable's details are left out.
 */
package melvetec.creative.com.xpectra

import android.util.Log

import rx.functions.Action1

internal object LogFirmwareReadFailure : Action1<Throwable> {
    override fun call(error: Throwable) {
        Log.e("XpectraApplication", "E2. Fail to read firmware version")
    }
}
