/*
 * One configurable pattern setting whose value falls back to default until explicitly set.
 */
package melvetec.creative.com.xpectra.models

data class PatternProperty<T>(
    val customizeType: String?,
    val default: T?
) {
    private var _value: T? = null
    var value: T?
        get() = _value ?: default
        set(value) {
            _value = value
        }
}
