/*
 * Returns the given notification observable itself, so passing it to flatMap flattens the nested
 * observable into its byte arrays.
 */
package melvetec.creative.com.xpectra

import rx.Observable
import rx.functions.Func1

internal object IdentityObservable : Func1<Observable<ByteArray>, Observable<ByteArray>> {
    override fun call(notifications: Observable<ByteArray>): Observable<ByteArray> = notifications
}
