/*
 * Loads the pattern and echo configuration by parsing the bundled pattern.json and echo.json
 * assets with Gson. Each call reopens and rereads its asset, and use closes the reader even when
 * parsing throws.
 */
package melvetec.creative.com.xpectra

import android.content.Context
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import melvetec.creative.com.xpectra.models.EchoConfig
import melvetec.creative.com.xpectra.models.PatternConfig

object Config {
    fun patternConfig(context: Context): PatternConfig? =
        context.resources.assets.open("pattern.json").bufferedReader().use {
            Gson().fromJson<PatternConfig>(it)
        }

    fun echoConfig(context: Context): EchoConfig? =
        context.resources.assets.open("echo.json").bufferedReader().use {
            Gson().fromJson<EchoConfig>(it)
        }
}
