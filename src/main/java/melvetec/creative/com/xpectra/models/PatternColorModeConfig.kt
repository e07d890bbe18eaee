/*
 * Wraps the list of color modes that a pattern can choose from.
 */
package melvetec.creative.com.xpectra.models

data class PatternColorModeConfig(
    val list: List<PatternColorMode>
)
