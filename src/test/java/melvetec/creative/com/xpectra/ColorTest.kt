package melvetec.creative.com.xpectra

import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The pattern's details: colour mode, colours, sliders, pulse, and revert. */
@RunWith(RobolectricTestRunner::class)
class ColorTest {
    @Test
    fun detailsEditTheSelectedPatternAndRevertRestoresIt() {
        val (app, speaker, main) = Phone.start()
        val row = main.findViewById<RecyclerView>(R.id.lightingList).findViewHolderForAdapterPosition(2)!!.itemView
        row.performClick()
        Phone.sent(speaker)
        Phone.idleUntil { true }
        row.findViewById<View>(R.id.detailButton).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val color = Robolectric.buildActivity(ColorActivity::class.java, intent).setup().get()
        val hex = color.findViewById<EditText>(R.id.colorHex)

        // The colour mode.
        val mode = color.findViewById<Spinner>(R.id.colorMode)
        mode.setSelection(1)
        assertEquals(listOf("GP\$1\$lhw,a,1:*\$"), Phone.sent(speaker))
        assertEquals(View.GONE, color.findViewById<View>(R.id.colorPicker).visibility)
        mode.setSelection(0)
        assertEquals(listOf("GP\$1\$lhw,a,0:#ff3d00#ffd600\$"), Phone.sent(speaker))

        // A swatch, the picker, hex, and R/G/B; bad entries send nothing.
        color.findViewById<LinearLayout>(R.id.colorContainer).getChildAt(1).performClick()
        assertEquals("ffd600", hex.text.toString())
        val picker = color.findViewById<ColorPicker>(R.id.colorPicker)
        val now = SystemClock.uptimeMillis()
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picker.width / 3f, picker.height / 4f, 0))
        val picked = String.format("#%06x", picker.color and 0xffffff)
        assertEquals(listOf("GP\$1\$lhw,s,1:$picked\$"), Phone.sent(speaker))
        assertEquals(picked.substring(1), hex.text.toString())
        hex.setText("00ff00")
        hex.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(listOf("GP\$1\$lhw,s,1:#00ff00\$"), Phone.sent(speaker))
        hex.setText("zz")
        hex.onEditorAction(EditorInfo.IME_ACTION_DONE)
        val (r, g, b) = listOf(R.id.colorR, R.id.colorG, R.id.colorB).map { color.findViewById<EditText>(it) }
        r.setText("")
        r.onEditorAction(EditorInfo.IME_ACTION_DONE)
        r.setText("255")
        g.setText("0")
        b.setText("128")
        b.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(listOf("GP\$1\$lhw,s,1:#ff0080\$"), Phone.sent(speaker))
        assertEquals(listOf("#ff3d00", "#ff0080"), app.store.selectedPattern.selectedMode.colors)

        // Brightness, speed and pulse to music.
        for ((id, progress) in listOf(R.id.lux to 30, R.id.speed to 50)) {
            val bar = color.findViewById<SeekBar>(id)
            bar.progress = progress
            shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        }
        color.findViewById<Switch>(R.id.pulseSwitch).performClick()
        assertEquals(listOf("GP\$1\$elux,hw:4D\$", "GP\$1\$espd,hw:05\$", "GP\$1\$ebtm,hw:1\$"), Phone.sent(speaker, 3))

        // Revert.
        shadowOf(color).clickMenuItem(R.id.action_revert)
        assertEquals(listOf("GP\$4\$lhw,a,0:#ff3d00#ffd600;elux,hw:FF;espd,hw:06;ebtm,hw:0\$"), Phone.sent(speaker))
        assertEquals("ffd600", hex.text.toString())
    }
}
