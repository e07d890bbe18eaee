/*
 * Describes a lighting mode by index and name, with a checked flag, and maps the index to one of
 * twelve drawables.
 */
package melvetec.creative.com.xpectra.models

import melvetec.creative.com.xpectra.R

data class Lighting (
    val index: Int,
    val name: String,
    val checked: Boolean = false
) {

    /**
     * Position in this list is the index value; each instance builds its own copy.
     */
    val IMAGES = listOf(
        R.drawable.mode_ml,
        R.drawable.mode_fw,
        R.drawable.mode_hw,
        R.drawable.mode_spectrum,
        R.drawable.mode_fs,
        R.drawable.mode_glow,
        R.drawable.mode_morph,
        R.drawable.mode_bm,
        R.drawable.mode_wave,
        R.drawable.mode_fullwave,
        R.drawable.mode_mood,
        R.drawable.mode_aurora
    )

    /**
     * Any index outside 0 to 11 throws IndexOutOfBoundsException.
     */
    val image: Int
            get() = IMAGES[index]
}
