package melvetec.creative.com.xpectra

import android.support.v7.widget.RecyclerView
import android.widget.Switch
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The lighting switch and the choice of a pattern. */
@RunWith(RobolectricTestRunner::class)
class LightingTest {
    @Test
    fun switchTurnsTheLightsOffAndOn() {
        val (app, speaker, activity) = Phone.start()
        val switch = activity.findViewById<Switch>(R.id.lightingSwitch)
        val status = activity.findViewById<TextView>(R.id.lightingStatus)

        switch.performClick()
        assertEquals(listOf("GP\$1\$etof,all:0\$"), Phone.sent(speaker))
        assertFalse(app.store.ledOn)
        assertEquals("OFF", status.text)

        switch.performClick()
        assertEquals(listOf("GP\$1\$etof,all:1\$"), Phone.sent(speaker))
        assertEquals("ON", status.text)
    }

    @Test
    fun choosingAPatternSelectsItTurnsTheLightsOnAndSendsIt() {
        val (app, speaker, activity) = Phone.start()
        activity.findViewById<Switch>(R.id.lightingSwitch).performClick()
        Phone.sent(speaker)
        val list = activity.findViewById<RecyclerView>(R.id.lightingList)

        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(listOf("GP\$4\$lhw,a,0:#ff3d00#ffd600;elux,hw:FF;espd,hw:06;ebtm,hw:0\$"), Phone.sent(speaker))
        assertEquals(2, app.store.selectedPatternIndex)
        assertTrue(app.store.ledOn)
        Phone.idleUntil { true }
        assertTrue(list.findViewHolderForAdapterPosition(2)!!.itemView.isSelected)
        assertFalse(list.findViewHolderForAdapterPosition(0)!!.itemView.isSelected)
        assertEquals("ON", activity.findViewById<TextView>(R.id.lightingStatus).text)
    }
}
