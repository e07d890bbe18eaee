package melvetec.creative.com.xpectra

import rx.functions.Func2

internal object RetryCounter : Func2<Throwable, Int, Int> {
    /**
     * The error is dropped; only the attempt number, 1 to 3, passes on.
     */
    override fun call(error: Throwable, i: Int): Int {
        return i
    }
}
