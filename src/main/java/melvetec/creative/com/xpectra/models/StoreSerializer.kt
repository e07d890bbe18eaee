/*
 * Converts Store to and from JSON for Gson. It writes the map, audio settings, LED state, selected
 * index and pattern list. connected and firmwareVersion are not written, so a restored Store keeps
 * its initial false and empty values for them. Reading assigns into a fresh Store with no
 * observers attached, so the delegates fire but nobody is notified.
 */
package melvetec.creative.com.xpectra.models

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.util.HashMap

class StoreSerializer : JsonSerializer<Store>, JsonDeserializer<Store> {
    override fun serialize(src: Store?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        // A null Store becomes JsonNull instead of an empty object.
        return if (src == null) {
            JsonNull.INSTANCE
        } else {
            val ret = JsonObject()

            ret.add("macAddressMap", context!!.serialize(src.macAddressMap))
            ret.addProperty("audioSource", src.audioSource)
            ret.addProperty("audioPrompt", src.audioPrompt)
            ret.addProperty("ledOn", src.ledOn)
            ret.addProperty("selectedPatternIndex", src.selectedPatternIndex)
            ret.add("patterns", context.serialize(src.patterns))

            ret
        }
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Store {
        val ret = Store()

        // A null json returns a Store with all initial values.
        if (json != null) {
            val jsonObject = json as JsonObject?
            context!!.deserialize<MutableMap<String, String>>(jsonObject?.get("macAddressMap"), HashMap::class.java)?.let { deserialized->
                ret.macAddressMap = deserialized
            }
            // A missing key keeps the Store's initial value; for example, JSON without "ledOn"
            // leaves ledOn true.
            ret.audioSource = jsonObject?.get("audioSource")?.asInt ?: ret.audioSource
            ret.audioPrompt = jsonObject?.get("audioPrompt")?.asInt ?: ret.audioPrompt
            ret.ledOn = jsonObject?.get("ledOn")?.asBoolean ?: ret.ledOn
            ret.selectedPatternIndex = jsonObject?.get("selectedPatternIndex")?.asInt ?: ret.selectedPatternIndex

            // Each element becomes a Pattern through the context. If the key is absent, patterns
            // stays null and selectedPattern would throw.
            jsonObject?.get("patterns")?.asJsonArray?.let { deserialized->
                ret.patterns = deserialized.map { context.deserialize<Pattern>(it, Pattern::class.java) }.toMutableList()
            }

        }
        return ret
    }
}
