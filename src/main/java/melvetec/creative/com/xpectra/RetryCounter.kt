package melvetec.creative.com.xpectra

import rx.functions.Func2

internal object RetryCounter : Func2<Throwable, Int, Int> {
    /**
     * Attempts 1 to 3 pass on their number; the fourth error is thrown.
     */
    override fun call(error: Throwable, i: Int): Int {
        if (i > 3) throw error
        return i
    }
}
