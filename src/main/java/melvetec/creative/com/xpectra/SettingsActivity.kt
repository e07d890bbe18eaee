/*
 * Settings screen with a two-entry spinner for the audio prompt mode and a factory-reset action
 * behind a confirmation dialog. The spinner position is stored as store.audioPrompt, so position 0
 * is the "off" entry and 1 is the "voice tones" entry. Like the main screen, it observes the store
 * only between onResume and onPause. Each notification reapplies the footer visibility and the
 * spinner selection on the UI thread.
 */
package melvetec.creative.com.xpectra

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import java.util.Observable
import java.util.Observer

class SettingsActivity : AppCompatActivity(), Observer {
    private val app: XpectraApplication by lazy { application as XpectraApplication }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar?)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        BluetoothFooter(this)

        val audioAdapter = ArrayAdapter<String>(this, R.layout.spinner_item,
                mutableListOf<String>(getString(R.string.AudioPromptsOff),
                        getString(R.string.AudioPromptsVoiceTones)))
        (findViewById(R.id.audioPrompts) as Spinner).setAdapter(audioAdapter)
        (findViewById(R.id.audioPrompts) as Spinner).onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) { }
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, index: Int, id: Long) {
                // The callback also fires when the spinner is set up and after setSelection in
                // updateUIState. Comparing with the stored value means only a real change is
                // written and sent through setAudioPrompt.
                if(app.store.audioPrompt != index) {
                    app.store.audioPrompt = index
                    app.setAudioPrompt()
                }
            }
        }
        (findViewById(R.id.resetFactory) as TextView).setOnClickListener {
            // Only the positive button calls resetToFactory. The negative button just dismisses
            // the dialog.
            AlertDialog.Builder(this@SettingsActivity)
                    .setMessage(R.string.ResetToFactoryMessage)
                    .setTitle(R.string.ResetToFactoryTitle)
                    .setPositiveButton(R.string.ResetToFactoryConfirmYes, { _, _ ->
                        app.resetToFactory()
                    })
                    .setNegativeButton(R.string.ResetToFactoryConfirmNo, { _,_ -> })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show()
        }
    }

    /**
     * The toolbar's up arrow acts like back, finishing this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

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
        this.runOnUiThread { updateUIState() }
    }

    fun updateUIState() {
        (findViewById(R.id.bluetoothFooter) as TextView).setVisibility(if (app.store.connected)  View.GONE else View.VISIBLE)
        (findViewById(R.id.audioPrompts) as Spinner).setSelection(app.store.audioPrompt)

    }
}
