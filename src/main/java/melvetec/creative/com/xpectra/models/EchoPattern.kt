/*
 * Holds one echo pattern as a numeric id, code and category.
 */
package melvetec.creative.com.xpectra.models

data class EchoPattern (
    val id: Int,
    val code: String,
    val category: String
)
