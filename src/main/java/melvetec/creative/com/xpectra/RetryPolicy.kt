package melvetec.creative.com.xpectra

import rx.Observable
import rx.functions.Func1

// Retries at most three times, waiting five seconds before each attempt.
internal object RetryPolicy : Func1<Observable<out Throwable>, Observable<*>> {
    override fun call(e: Observable<out Throwable>): Observable<Long> {
        // Once range is exhausted the zip completes, so a fourth error ends in completion, not
        // onError.
        return e.zipWith(rx.Observable.range(1, 3), RetryCounter)
            .flatMap(RetryDelay)
    }
}
