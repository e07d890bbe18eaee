/*
 * Pairs a drawable resource id with the label for one input choice in InputAdapter.
 */
package melvetec.creative.com.xpectra.adapters

data class InputMode(val icon: Int, val name: String)
