/*
 * Describes a pattern with its properties and color modes, and tracks which mode is selected.
 */
package melvetec.creative.com.xpectra.models

data class Pattern(
    val name: String,
    val code: String,
    val properties: PatternProperties,
    val colorMode: PatternColorModeConfig,
    var selectedModeIndex: Int = 0
) {

    /**
     * Throws if selectedModeIndex is outside the list.
     */
    val selectedMode: PatternColorMode
        get() = this.colorMode.list[selectedModeIndex]

}
