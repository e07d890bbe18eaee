package melvetec.creative.com.xpectra

import rx.Observable
import rx.functions.Func1

// Retries at most three times, waiting five seconds before each attempt.
internal object RetryPolicy : Func1<Observable<out Throwable>, Observable<*>> {
    override fun call(e: Observable<out Throwable>): Observable<Long> {
        // RetryCounter passes the fourth error on, so it ends in onError.
        return e.zipWith(rx.Observable.range(1, 4), RetryCounter)
            .flatMap(RetryDelay)
    }
}
