/*
 * Turns each retry attempt into a five-second timer; the attempt number does not change the delay.
 */
package melvetec.creative.com.xpectra

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.functions.Func1

internal object RetryDelay : Func1<Int, Observable<Long>> {
    override fun call(attempt: Int): Observable<Long> {
        return rx.Observable.timer(5, TimeUnit.SECONDS)
    }
}
