/*
 * Holds a pattern's optional lux, speed and music settings and says which of them the user may
 * edit.
 */
package melvetec.creative.com.xpectra.models

data class PatternProperties(
    val lux: PatternProperty<Double>?,
    val speed: PatternProperty<Double>?,
    val music: PatternProperty<Boolean>?
) {
    val allowLuxEditing: Boolean
        get() = lux != null && lux.customizeType != "none"
    val allowSpeedEditing: Boolean
        get() = speed != null && speed.customizeType != "none"
    /**
     * Music ignores customizeType; a non-null default alone enables editing.
     */
    val allowMusicEditing: Boolean
        get() = music != null && music.default != null
}
