/*
 * Logs the bytes read as the firmware version, decoded as UTF-8 text, at debug level.
 */
package melvetec.creative.com.xpectra

import android.util.Log

import kotlin.text.Charsets

import rx.functions.Action1

internal object LogFirmwareVersion : Action1<ByteArray> {
    override fun call(result: ByteArray) {
        Log.d("XpectraApplication", "R2. Firmware version OK: "
            + result.toString(charset = Charsets.UTF_8))
    }
}
