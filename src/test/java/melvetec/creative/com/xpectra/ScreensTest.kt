package melvetec.creative.com.xpectra

import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Sources, Settings and About. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Test
    fun sourcesSendTheChosenSource() {
        val (_, speaker) = Phone.start()
        val sources = Robolectric.setupActivity(SourcesActivity::class.java)
        val list = sources.findViewById<ListView>(R.id.sourceList)
        assertEquals(0, list.checkedItemPosition)
        list.performItemClick(list.getChildAt(1), 1, 1)
        assertEquals(listOf("AT+AS=AUX"), Phone.sent(speaker))
        assertEquals("AUX", speaker.audioSource)
        assertEquals(1, list.checkedItemPosition)
    }

    @Test
    fun settingsSendThePromptsAndResetAsksFirst() {
        val (app, speaker) = Phone.start()
        val settings = Robolectric.setupActivity(SettingsActivity::class.java)
        val prompts = settings.findViewById<Spinner>(R.id.audioPrompts)
        assertEquals(1, prompts.selectedItemPosition)
        prompts.setSelection(0)
        assertEquals(listOf("AT+RING=OFF"), Phone.sent(speaker))
        assertEquals("OFF", speaker.audioPrompt)

        app.store.selectedPatternIndex = 4
        app.store.patterns!![0].selectedMode.colors!![0] = "#000000"
        val reset = settings.findViewById<TextView>(R.id.resetFactory)
        reset.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(4, app.store.selectedPatternIndex)
        reset.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(listOf("GP\$1\$erst\$"), Phone.sent(speaker))
        assertEquals(0, app.store.selectedPatternIndex)
        assertEquals(listOf("#3949ab"), app.store.patterns!![0].selectedMode.colors)
        assertTrue(app.store.macAddressMap.isEmpty())
    }

    @Test
    fun aboutShowsTheVersionsAndOpensThePrivacyPolicy() {
        Phone.start()
        val about = Robolectric.setupActivity(AboutActivity::class.java)
        assertEquals("Version 1.0", about.findViewById<TextView>(R.id.version).text)
        assertEquals("Firmware version 2.1.7", about.findViewById<TextView>(R.id.firmwareVersion).text)
        about.findViewById<TextView>(R.id.privacyPolicy).performClick()
        val intent = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http", intent.data!!.scheme)
    }
}
