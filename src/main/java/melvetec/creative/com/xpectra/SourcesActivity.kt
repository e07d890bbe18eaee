/*
 * Lists the two audio sources, bluetooth and AUX, and keeps the checked row in step with
 * store.audioSource. A tap stores the row's position and calls setAudioSource. While resumed the
 * activity observes the store, and each change reapplies the footer and the checked row. Row order
 * in the list defines the stored values, so reordering the list changes what each index means.
 */
package melvetec.creative.com.xpectra

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import melvetec.creative.com.xpectra.adapters.InputAdapter
import melvetec.creative.com.xpectra.adapters.InputMode
import java.util.Observable
import java.util.Observer

class SourcesActivity : AppCompatActivity(), Observer {
    private val app: XpectraApplication by lazy { application as XpectraApplication }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sources)
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar?)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        BluetoothFooter(this)

        (findViewById(R.id.sourceList) as ListView).adapter =
                InputAdapter(
                        this,
                        mutableListOf(
                                InputMode(R.drawable.icon_bluetooth, getString(R.string.AudioSourcesBT)),
                                InputMode(R.drawable.icon_aux_in, getString(R.string.AudioSourcesAUX))
                        )
                )
        (findViewById(R.id.sourceList) as ListView).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, index: Int, id: Long) {
                // Position 0 is bluetooth and 1 is AUX. Tapping the already-selected source sends
                // nothing.
                if (app.store.audioSource != index) {
                    app.store.audioSource = index
                    app.setAudioSource()
                }
            }
        }
    }

    /**
     * Up navigation is handled as back, returning to the previous screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onResume() {
        super.onResume()
        // Updating before observing restores the checked row from the store even when it changed
        // while this screen was paused.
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
        (findViewById(R.id.sourceList) as ListView).setItemChecked(app.store.audioSource, true)

    }
}
