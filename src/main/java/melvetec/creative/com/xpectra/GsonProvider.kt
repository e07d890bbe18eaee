/*
 * Builds a new Gson on every call, with custom adapters registered for Store, PatternProperties
 * and PatternColorMode. Those types are therefore handled by their serializers instead of Gson's
 * default reflection. Callers that want one shared instance must keep it themselves.
 */
package melvetec.creative.com.xpectra

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import melvetec.creative.com.xpectra.models.PatternColorMode
import melvetec.creative.com.xpectra.models.PatternColorModeSerializer
import melvetec.creative.com.xpectra.models.PatternProperties
import melvetec.creative.com.xpectra.models.PatternPropertiesSerializer
import melvetec.creative.com.xpectra.models.Store
import melvetec.creative.com.xpectra.models.StoreSerializer

internal object GsonProvider: () -> Gson {

    override fun invoke(): Gson = GsonBuilder()
        .registerTypeAdapter(Store::class.java, StoreSerializer())
        .registerTypeAdapter(PatternProperties::class.java, PatternPropertiesSerializer())
        .registerTypeAdapter(PatternColorMode::class.java, PatternColorModeSerializer())
        .create()

}
