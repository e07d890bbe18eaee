/*
 * Turns fixed English effect names into the matching localized string resources. The match is
 * exact and case-sensitive. Any string not in the table is returned unchanged, so a new or unknown
 * name is shown untranslated rather than failing.
 */
package melvetec.creative.com.xpectra

import android.content.Context

class StringTranslator(val context: Context) {
    fun t(input: String): String {
        // "spectrum" or "Spectrum " with a trailing space falls to the else branch and comes back
        // as given. Each new name needs its own branch and resource.
        return when(input) {
            "Spectrum" -> context.getString(R.string.Spectrum)
            "Hotwheels" -> context.getString(R.string.Hotwheels)
            "Random" -> context.getString(R.string.Random)
            "Colored" -> context.getString(R.string.Colored)
            "2-color" -> context.getString(R.string._2_color)
            "Full Spectrum" -> context.getString(R.string.Full_Spectrum)
            "7-color" -> context.getString(R.string._7_color)
            "3-color" -> context.getString(R.string._3_color)
            "Glow" -> context.getString(R.string.Glow)
            "Mood" -> context.getString(R.string.Mood)
            "Wave" -> context.getString(R.string.Wave)
            "Morph" -> context.getString(R.string.Morph)
            "White" -> context.getString(R.string.White)
            "Beat Meter" -> context.getString(R.string.Beat_Meter)
            "Full Wave" -> context.getString(R.string.Full_Wave)
            "Moonlight" -> context.getString(R.string.Moonlight)
            "Fireworks" -> context.getString(R.string.Fireworks)
            "1-color" -> context.getString(R.string._1_color)
            "Aurora" -> context.getString(R.string.Aurora)
            else -> input
        }
    }
}
