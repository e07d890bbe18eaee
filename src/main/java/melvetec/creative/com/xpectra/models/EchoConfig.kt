/*
 * Wraps the echo pattern configuration as one root value.
 */
package melvetec.creative.com.xpectra.models

data class EchoConfig (
    val patterns: EchoPatternConfig
)
