/*
 * Converts PatternColorMode to and from Gson JSON by hand. It writes the colors list alongside the
 * constructor fields. On reading, it builds the object from those fields first and then restores
 * colors.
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

class PatternColorModeSerializer : JsonSerializer<PatternColorMode>, JsonDeserializer<PatternColorMode> {

    override fun serialize(
        src: PatternColorMode?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        return if(src != null) {
            val jObj = JsonObject()
            jObj.addProperty("id", src.id)
            jObj.addProperty("name", src.name)
            jObj.addProperty("customizeType", src.customizeType)
            jObj.add("defaultColor", context!!.serialize(src.defaultColor))
            // Reading colors fills it from defaultColor when unset, so the default list is written
            // here if none was assigned.
            jObj.add("colors", context.serialize(src.colors))
            jObj
        } else JsonNull.INSTANCE
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): PatternColorMode {
        // Expects an object with id, name and customizeType keys; non-object input or a missing
        // key throws.
        val jObj = json as JsonObject
        val id = jObj["id"].asInt
        val name = jObj["name"].asString
        val customizeType = jObj["customizeType"].asString
        val defaultColor: MutableList<String>? = context!!.deserialize(jObj["defaultColor"], ArrayList::class.java)
        val p = PatternColorMode(id, name, customizeType, defaultColor)
        val colors: MutableList<String>? = context.deserialize(jObj["colors"], ArrayList::class.java)
        // Overrides only when stored colors exist; otherwise the getter falls back to a copy of
        // defaultColor.
        if(colors != null) {
            p.colors = colors
        }
        return p
    }
}
