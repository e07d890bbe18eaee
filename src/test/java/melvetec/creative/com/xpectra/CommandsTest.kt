package melvetec.creative.com.xpectra

import melvetec.creative.com.xpectra.models.Pattern
import melvetec.creative.com.xpectra.models.PatternColorMode
import melvetec.creative.com.xpectra.models.PatternColorModeConfig
import melvetec.creative.com.xpectra.models.PatternProperties
import melvetec.creative.com.xpectra.models.PatternProperty
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the light commands are built by, and the names the screens show. */
@RunWith(RobolectricTestRunner::class)
class CommandsTest {
    private val fixed = PatternColorMode(3, "White", "none", listOf("#ffffff"))
    private val open = PatternColorMode(4, "Random", "none", null)
    private val pattern = Pattern("Test", "tt",
            PatternProperties(PatternProperty("slider", 0.5), PatternProperty("slider", 1.5), PatternProperty("switch", true)),
            PatternColorModeConfig(listOf(PatternColorMode(1, "2-color", "color", listOf("#000001", "#000002")), fixed, open)))
    private val locked = pattern.copy(properties = PatternProperties(PatternProperty("none", 0.5), PatternProperty("none", 0.5), null))

    @Test
    fun commandsScaleRoundAndFollowTheMode() {
        val app = Phone.ready()
        assertEquals("elux,tt:80", app.luxCmd(pattern = pattern))
        assertEquals("espd,tt:0F", app.speedCmd(pattern = pattern))
        assertEquals("espd,tt:02", app.speedCmd(0.15, pattern))
        assertEquals("ebtm,tt:0", app.pulseCmd(false, pattern))
        assertEquals("ebtm,tt:1", app.pulseCmd(pattern = pattern))
        assertEquals(listOf(null, null, null), listOf(app.luxCmd(pattern = locked), app.speedCmd(pattern = locked), app.pulseCmd(pattern = locked)))

        assertEquals("ltt,a,1:#000001#000002", app.colorsCmd(pattern, pattern.selectedMode))
        assertEquals("ltt,s,1:#000002", app.colorCmd(pattern, pattern.selectedMode, 1))
        assertNull(app.colorsCmd(pattern, fixed))
        assertNull(app.colorCmd(pattern, fixed, 0))
        assertEquals("ltt,a,3:#ffffff", app.flickerCmd(pattern, fixed))
        assertEquals("ltt,a,4:*", app.flickerCmd(pattern, open))
        assertEquals("etof,tt:1", app.toggleCmd(pattern))

        assertEquals("GP\$0\$\$\r\n", app.joinedCommand())
        assertEquals("GP\$2\$a;b\$\r\n", app.joinedCommand("a", "b"))
    }

    @Test
    fun translatorPassesUnknownNamesThrough() {
        assertEquals("Sparkle", Phone.ready().translator.t("Sparkle"))
    }
}
