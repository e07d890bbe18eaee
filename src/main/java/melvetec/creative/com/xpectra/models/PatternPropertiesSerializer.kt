/*
 * Converts PatternProperties to and from JSON for Gson. Each non-null property becomes an object
 * with customizeType, default and value fields. Reading hands each property object to the context
 * for customizeType and default, then sets value explicitly from the "value" field. A property key
 * missing from the JSON becomes null, which turns off editing for it in PatternProperties.
 */
package melvetec.creative.com.xpectra.models

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class PatternPropertiesSerializer : JsonSerializer<PatternProperties>, JsonDeserializer<PatternProperties> {
    /**
     * A null property is left out, so it reads back as null.
     */
    override fun serialize(src: PatternProperties?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        // The three sub-objects are always built, but each is attached only when its property
        // exists.
        val ret = JsonObject()

        val jsonLux = JsonObject()
        jsonLux.addProperty("customizeType", src?.lux?.customizeType)
        jsonLux.addProperty("default", src?.lux?.default)
        jsonLux.addProperty("value", src?.lux?.value)
        src?.lux?.let { ret.add("lux", jsonLux) }

        val jsonSpeed = JsonObject()
        jsonSpeed.addProperty("customizeType", src?.speed?.customizeType)
        jsonSpeed.addProperty("default", src?.speed?.default)
        jsonSpeed.addProperty("value", src?.speed?.value)
        src?.speed?.let { ret.add("speed", jsonSpeed) }

        val jsonMusic = JsonObject()
        jsonMusic.addProperty("customizeType", src?.music?.customizeType)
        jsonMusic.addProperty("default", src?.music?.default)
        jsonMusic.addProperty("value", src?.music?.value)
        src?.music?.let { ret.add("music", jsonMusic) }

        return ret
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): PatternProperties {
        // json must be a JSON object; any other element fails this cast with an exception.
        val jsonObject = json as JsonObject

        val luxJson = jsonObject.get("lux")
        // The context fills customizeType and default, and value is then copied by hand. For
        // example, {"default":0.5,"value":0.8} gives value 0.8, while without "value" the getter
        // falls back to 0.5.
        val luxProperty = luxJson?.let { element ->
            context!!.deserialize<PatternProperty<Double>>(element, PatternProperty::class.java)?.also { property ->
                (element as JsonObject).get("value")?.let { property.value = it.asDouble }
            }
        }

        val speedJson = jsonObject.get("speed")
        val speedProperty = speedJson?.let { element ->
            context!!.deserialize<PatternProperty<Double>>(element, PatternProperty::class.java)?.also { property ->
                (element as JsonObject).get("value")?.let { property.value = it.asDouble }
            }
        }

        val music = jsonObject.get("music")
        // Same steps as lux, but the stored value is read with asBoolean, so a non-boolean "value"
        // is handled by Gson's conversion rules.
        val musicProperty = music?.let { element ->
            context!!.deserialize<PatternProperty<Boolean>>(element, PatternProperty::class.java)?.also { property ->
                (element as JsonObject).get("value")?.let { property.value = it.asBoolean }
            }
        }

        // When none of the keys are present, all three properties are null.
        return PatternProperties(luxProperty, speedProperty, musicProperty)
    }
}
