/*
 * Timer callback that ignores its tick. If the application already holds a connection observable,
 * it subscribes service discovery on it, retried by RetryPolicy, and logs either the services
 * found or the final error.
 */
package melvetec.creative.com.xpectra

import android.util.Log

import rx.functions.Action1

internal class DiscoveryScheduler(private val connector: DeviceConnector) : Action1<Long> {
    override fun call(tick: Long) {
        connector.application.conn?.let { conn ->
            Log.d("XpectraApplication", "O1. Enqueue service discovery. (Will trigger connect)")
            conn.flatMap(DiscoverServices)
                .retryWhen(RetryPolicy)
                .subscribe(LogServicesFound, LogDiscoveryFailure)
        }
    }
}
