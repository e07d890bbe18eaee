package melvetec.creative.com.xpectra.models

data class PatternColorMode(
    val id: Int,
    val name: String,
    val customizeType: String,
    val defaultColor: List<String>?
) {

    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore chosen colors.
     */
    private var _colors: MutableList<String>? = null

    val customizable: Boolean
        get() = customizeType != "none"

    // Falls back to a mutable copy of the default colors until set explicitly
    var colors: MutableList<String>?
        get() {
            if(_colors == null) {
                _colors = defaultColor?.toMutableList()
            }
            return _colors
        }
        set(value) {
            _colors = value
        }

}
