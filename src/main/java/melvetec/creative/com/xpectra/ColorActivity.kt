/*
 * Edits the currently selected lighting pattern: its color mode, per-slot colors, pulse (music)
 * flag, brightness and speed. Each change is written into the shared store, observers are
 * notified, and then the matching application method pushes it out. onCreate records the pattern
 * index and serializes the pattern to JSON so the revert menu action can restore it. updateUIState
 * rebuilds every view from the store on resume and on each store notification, and closes the
 * screen once the store's selection has moved to another pattern.
 */
package melvetec.creative.com.xpectra

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import java.util.Observable
import java.util.Observer
import melvetec.creative.com.xpectra.models.Pattern

private const val TAG = "ColorActivity"

class ColorActivity : AppCompatActivity(), Observer {
    private val app by lazy { application as XpectraApplication }
    private val colorModeAdapter by lazy { ArrayAdapter<String>(this, R.layout.spinner_item) }
    /**
     * Slot in the selected mode's colors list that the picker and text fields edit; when it falls
     * outside that list, updateUIState leaves the color editors hidden.
     */
    var selectedColorIndex = 0
    /**
     * Pattern index captured in onCreate, -1 before that; updateUIState compares it with the store
     * to notice that a different pattern was selected.
     */
    private var selectedPatternIndex = -1
    /**
     * Replaced in onCreate by a closure restoring the entry snapshot; the initial no-op only
     * covers calls before that.
     */
    private var revert: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_color)
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)

        // Get an ActionBar corresponding to this toolbar and enable the Up button
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            // The title is the translated pattern name, so a pattern must already be selected when
            // this screen opens.
            it.title = app.translator.t(app.store.selectedPattern!!.name)
        }

        BluetoothFooter(this)

        selectedPatternIndex = app.store.selectedPatternIndex
        // Snapshot of the pattern as it was on entry, restored by the revert menu action
        val selectedPattern = app.gson.toJson(app.store.selectedPattern)
        // Restoring replaces the pattern object in the list but keeps the mode index currently
        // selected, then notifies observers and resends the full state through app.sync.
        revert = {
            val selectedModeIndex = app.store.selectedPattern!!.selectedModeIndex
            app.store.patterns!![app.store.selectedPatternIndex] = app.gson.fromJson<Pattern>(selectedPattern, Pattern::class.java)
            app.store.patterns!![app.store.selectedPatternIndex].selectedModeIndex = selectedModeIndex
            app.store.forceUpdate()
            app.sync()
        }

        (findViewById(R.id.pulseSwitch) as Switch).setOnCheckedChangeListener { _, isChecked ->
            if (app.store.selectedPattern!!.properties.music?.value != isChecked) {
                // The comparison skips the echo when updateUIState sets isChecked from the store.
                // If music is null, null never equals isChecked, the assignment is skipped through
                // ?., and setPulse still runs.
                app.store.selectedPattern!!.properties.music?.value = isChecked
                app.setPulse()
            }
        }

        (findViewById(R.id.colorMode) as Spinner).adapter = colorModeAdapter

        // Entries are added once, in list order, so a spinner position is the same number as a
        // color mode index.
        for (it in app.store.selectedPattern!!.colorMode.list) {
            colorModeAdapter.add(app.translator.t(it.name))
        }

        (findViewById(R.id.colorMode) as Spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, index: Int, id: Long) {
                // Programmatic setSelection in updateUIState can also reach this callback; the
                // equality check stops it from resetting the slot and resending flicker.
                if (app.store.selectedPattern!!.selectedModeIndex != index) {
                    app.store.selectedPattern!!.selectedModeIndex = index
                    // The new mode may have fewer colors, so editing restarts at the first slot.
                    selectedColorIndex = 0
                    app.store.forceUpdate()
                    app.setFlicker()
                }
            }
        }

        (findViewById(R.id.colorPicker) as ColorPicker).setOnColorChangedListener(View.OnClickListener {
            // Alpha is masked off and the rest is written as six lowercase hex digits, e.g.
            // 0xFF12AB34 becomes "#12ab34".
            val colorString = String.format("#%06x", ((findViewById(R.id.colorPicker) as ColorPicker).color and 0xffffff))
            Log.d(TAG, "User selected color: " + colorString)
            app.store.selectedPattern!!.selectedMode.colors!![selectedColorIndex] = colorString
            app.store.forceUpdate()
            app.setColor(selectedColorIndex)
        })

        // Returning false lets the default Done handling still run. The hex field is parsed as
        // hex, while Done in any of the R, G or B fields reads all three together.
        val editorActionListener = TextView.OnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (v == (findViewById(R.id.colorHex) as EditText)) updateColorByHex() else updateColorByRGB()
            }
            return@OnEditorActionListener false
        }
        (findViewById(R.id.colorR) as EditText).setOnEditorActionListener(editorActionListener)
        (findViewById(R.id.colorG) as EditText).setOnEditorActionListener(editorActionListener)
        (findViewById(R.id.colorB) as EditText).setOnEditorActionListener(editorActionListener)
        (findViewById(R.id.colorHex) as EditText).setOnEditorActionListener(editorActionListener)

        (findViewById(R.id.lux) as SeekBar).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The store holds a fraction from 0 to 1 and the bar holds value times max,
                // rounded. With max 100 and value 0.456, 45.6 + 0.5 truncates to 46, so releasing
                // at 46 sends nothing.
                if ((app.store.selectedPattern!!.properties.lux!!.value!! * seekBar!!.max + 0.5).toInt() != seekBar.progress) {
                    // The stored value is progress over max, e.g. 30 of 100 gives 0.3.
                    app.store.selectedPattern!!.properties.lux!!.value = seekBar.progress / (seekBar.max).toDouble()
                    app.store.forceUpdate()
                    app.setLux()
                }
            }
        })

        (findViewById(R.id.speed) as SeekBar).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // This is the same rounding comparison as brightness, so releasing the thumb at
                // the current position sends no speed command.
                if ((app.store.selectedPattern!!.properties.speed!!.value!! * seekBar!!.max + 0.5).toInt() != seekBar.progress) {
                    app.store.selectedPattern!!.properties.speed!!.value = seekBar.progress / (seekBar.max).toDouble()
                    app.store.forceUpdate()
                    app.setSpeed()
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_color_menu, menu)
        return true
    }

    /**
     * Only the revert item is handled here; Up navigation arrives through onSupportNavigateUp
     * instead.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item!!.itemId) {
            R.id.action_revert -> {
                revert()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun updateColorByHex() {
        var parsedColor: Int
        try {
            // The field holds digits without '#'. Six or eight hex digits parse, and any other
            // text throws, so the edit is silently dropped.
            parsedColor = Color.parseColor("#" + (findViewById(R.id.colorHex) as EditText).text)
        } catch (e: IllegalArgumentException) {
            return
        }
        // An eight-digit entry keeps only its RGB part, so "80ff8000" is stored as "#ff8000".
        parsedColor = parsedColor and 0xffffff
        val colorString = String.format("#%06x", parsedColor)
        // An unchanged color is neither stored nor resent to the device.
        if (app.store.selectedPattern!!.selectedMode.colors!![selectedColorIndex] != colorString) {
            Log.d(TAG, "User inputted color: " + colorString)
            app.store.selectedPattern!!.selectedMode.colors!![selectedColorIndex] = colorString
            app.store.forceUpdate()
            app.setColor(selectedColorIndex)
        }
    }

    private fun updateColorByRGB() {
        var parsedColor: Int
        try {
            // Each channel is masked to 8 bits rather than range-checked, so 300 becomes 44 and -1
            // becomes 255. Empty or non-numeric text in any field throws and aborts the whole
            // update.
            val r = ((findViewById(R.id.colorR) as EditText).text.toString().toInt(10) and 0xff)
            val g = ((findViewById(R.id.colorG) as EditText).text.toString().toInt(10) and 0xff)
            val b = ((findViewById(R.id.colorB) as EditText).text.toString().toInt(10) and 0xff)
            parsedColor = Color.rgb(r, g, b)
        } catch (e: NumberFormatException) {
            return
        }
        // Color.rgb always sets alpha to 0xFF; masking removes it before formatting.
        parsedColor = parsedColor and 0xffffff
        val colorString = String.format("#%06x", parsedColor)
        if (app.store.selectedPattern!!.selectedMode.colors!![selectedColorIndex] != colorString) {
            Log.d(TAG, "User inputted color: " + colorString)
            app.store.selectedPattern!!.selectedMode.colors!![selectedColorIndex] = colorString
            app.store.forceUpdate()
            app.setColor(selectedColorIndex)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The refresh runs before registering, so the screen matches the store even if no notification
     * follows.
     */
    override fun onResume() {
        super.onResume()
        updateUIState()
        app.store.addObserver(this)
    }

    override fun onPause() {
        super.onPause()
        app.store.deleteObserver(this)
    }

    override fun update(o: Observable?, arg: Any?) {
        runOnUiThread { updateUIState() }
    }

    fun updateUIState() {
        // This screen edits only the pattern it was opened for, so a selection changed elsewhere
        // closes it.
        if (app.store.selectedPatternIndex != this.selectedPatternIndex) {
            finish()
            return
        }

        (findViewById(R.id.bluetoothFooter) as TextView).visibility = if (app.store.connected) View.GONE else View.VISIBLE

        // The pulse rows use GONE, while the brightness and speed rows below use INVISIBLE and
        // keep their space. The mode spinner is shown when there is more than one mode, or when
        // the single mode is not named "Default".
        val musicVisibility = if (app.store.selectedPattern!!.properties.allowMusicEditing) View.VISIBLE else View.GONE
        (findViewById(R.id.pulseContainer) as RelativeLayout).visibility = musicVisibility
        (findViewById(R.id.pulseLine) as TextView).visibility = musicVisibility
        (findViewById(R.id.pulseSwitch) as Switch).isChecked = app.store.selectedPattern!!.properties.music?.value ?: true

        (findViewById(R.id.colorMode) as Spinner).setSelection(app.store.selectedPattern!!.selectedModeIndex)
        (findViewById(R.id.colorMode) as Spinner).visibility = if (app.store.selectedPattern!!.colorMode.list!!.size > 1 || (app.store.selectedPattern!!.colorMode.list!!.isNotEmpty() && app.store.selectedPattern!!.colorMode.list!![0].name != "Default")) View.VISIBLE else View.GONE

        (findViewById(R.id.colorPicker) as ColorPicker).visibility = View.GONE
        (findViewById(R.id.colorContainer) as LinearLayout).visibility = View.GONE
        (findViewById(R.id.colorEditContainer) as LinearLayout).visibility = View.GONE
        // The picker, swatches and text fields were all hidden just above and come back only for a
        // customizable mode whose colors list contains selectedColorIndex.
        if (app.store.selectedPattern!!.selectedMode.customizable) {
            app.store.selectedPattern!!.selectedMode.colors?.let {
                if (selectedColorIndex in 0..it.lastIndex) {
                    // Stored strings are "#rrggbb", so the parsed color is opaque; its channels
                    // fill the R, G and B fields and its low 24 bits fill the hex field without
                    // '#'.
                    val parsedColor = Color.parseColor(it[selectedColorIndex])
                    (findViewById(R.id.colorPicker) as ColorPicker).color = parsedColor
                    (findViewById(R.id.colorPicker) as ColorPicker).visibility = View.VISIBLE
                    (findViewById(R.id.colorContainer) as LinearLayout).visibility = View.VISIBLE
                    (findViewById(R.id.colorEditContainer) as LinearLayout).visibility = View.VISIBLE
                    // The swatches are rebuilt on every refresh so the selection marker follows
                    // selectedColorIndex.
                    updateColorContainer()
                    val r = Color.red(parsedColor)
                    val g = Color.green(parsedColor)
                    val b = Color.blue(parsedColor)
                    (findViewById(R.id.colorR) as EditText).setText(r.toString())
                    (findViewById(R.id.colorG) as EditText).setText(g.toString())
                    (findViewById(R.id.colorB) as EditText).setText(b.toString())
                    (findViewById(R.id.colorHex) as EditText).setText(String.format("%06x", parsedColor and 0xffffff))
                }
            }
        }

        // The slider position is the fraction times max, rounded, e.g. 0.25 with max 255 gives
        // 63.75 + 0.5, which truncates to 64.
        if (app.store.selectedPattern!!.properties.allowLuxEditing) {
            (findViewById(R.id.luxContainer) as RelativeLayout).visibility = View.VISIBLE
            (findViewById(R.id.lux) as SeekBar).progress = (app.store.selectedPattern!!.properties.lux!!.value!! * (findViewById(R.id.lux) as SeekBar).max + 0.5).toInt()
        } else {
            (findViewById(R.id.luxContainer) as RelativeLayout).visibility = View.INVISIBLE
        }

        if (app.store.selectedPattern!!.properties.allowSpeedEditing) {
            (findViewById(R.id.speedContainer) as RelativeLayout).visibility = View.VISIBLE
            (findViewById(R.id.speed) as SeekBar).progress = (app.store.selectedPattern!!.properties.speed!!.value!! * (findViewById(R.id.speed) as SeekBar).max + 0.5).toInt()
        } else {
            (findViewById(R.id.speedContainer) as RelativeLayout).visibility = View.INVISIBLE
        }
    }

    /**
     * Draws one swatch per color of the selected mode. All swatches share a single LayoutParams
     * with width 0 and weight 1, so they split the row evenly. Tapping a swatch selects its slot
     * and reruns updateUIState, which calls back here to redraw the swatches with the new marker.
     */
    private fun updateColorContainer() {
        (findViewById(R.id.colorContainer) as LinearLayout).removeAllViews()
        val layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
        layoutParams.weight = 1f
        app.store.selectedPattern!!.selectedMode.colors?.mapIndexed { i, color ->
            val parsedColor = Color.parseColor(color)
            val image = ImageView(this)
            image.layoutParams = layoutParams
            image.setBackgroundColor(parsedColor)
            if (selectedColorIndex == i) {
                image.setImageResource(R.drawable.color_selected)
            }
            image.setOnClickListener {
                selectedColorIndex = i
                updateUIState()
            }
            image
        }?.forEach {
            (findViewById(R.id.colorContainer) as LinearLayout).addView(it)
        }
    }
}
