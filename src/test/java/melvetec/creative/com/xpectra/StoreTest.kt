package melvetec.creative.com.xpectra

import melvetec.creative.com.xpectra.models.PatternColorMode
import melvetec.creative.com.xpectra.models.PatternProperties
import melvetec.creative.com.xpectra.models.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The store is saved and read back through the app's own Gson. */
@RunWith(RobolectricTestRunner::class)
class StoreTest {
    @Test
    fun storeSavedAtPairingComesBackWithItsPatterns() {
        val app = Phone.ready()
        app.store.selectedPatternIndex = 2
        val pattern = app.store.selectedPattern
        pattern.selectedMode.colors!![1] = "#010203"
        pattern.properties.lux!!.value = 0.25
        pattern.selectedModeIndex = 1
        Phone.start()

        val saved = app.gson.fromJson(app.sharedPreference.getString("store", null), Store::class.java)
        assertEquals(mapOf("12:34:56:78:9A:BC" to "ED:34:56:78:9A:BC"), saved.macAddressMap)
        assertEquals(2, saved.selectedPatternIndex)
        assertEquals(app.store.patterns, saved.patterns)
        val back = saved.selectedPattern
        assertEquals(1, back.selectedModeIndex)
        assertEquals(listOf("#ff3d00", "#010203"), back.colorMode.list[0].colors)
        assertEquals(0.25, back.properties.lux!!.value!!, 0.0)
        assertEquals(0.6, back.properties.speed!!.value!!, 0.0)
        assertEquals(listOf("#3949ab"), saved.patterns!![0].selectedMode.colors)
    }

    @Test
    fun missingKeysKeepTheDefaults() {
        val gson = Phone.ready().gson
        val store = gson.fromJson("{}", Store::class.java)
        assertEquals(listOf(0, 0, true, 0), listOf(store.audioSource, store.audioPrompt, store.ledOn, store.selectedPatternIndex))
        assertNull(store.patterns)

        val mode = gson.fromJson("""{"id":2,"name":"2-color","customizeType":"color","defaultColor":["#000001","#000002"]}""",
                PatternColorMode::class.java)
        assertEquals(listOf("#000001", "#000002"), mode.colors)
        val properties = gson.fromJson("""{"lux":{"customizeType":"slider","default":0.5},"music":{"default":false,"value":true}}""",
                PatternProperties::class.java)
        assertEquals(0.5, properties.lux!!.value!!, 0.0)
        assertEquals(true, properties.music!!.value)
        assertNull(properties.speed)
        assertNull(gson.fromJson(gson.toJson(properties), PatternProperties::class.java).speed)
    }
}
