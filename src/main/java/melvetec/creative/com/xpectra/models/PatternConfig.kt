/*
 * Wraps the full list of patterns as one root configuration value.
 */
package melvetec.creative.com.xpectra.models

data class PatternConfig(
    val patterns: List<Pattern>
)
