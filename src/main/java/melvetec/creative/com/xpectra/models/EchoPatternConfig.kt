/*
 * Wraps the list of echo patterns that EchoConfig holds.
 */
package melvetec.creative.com.xpectra.models

data class EchoPatternConfig(
    val list: List<EchoPattern>
)
