/*
 * Lists every lighting pattern alongside an on/off switch, letting the user choose the active
 * pattern or open its color settings. Choosing an item writes the selected index to the store,
 * turns the light on and resends the whole state through app.sync, while the switch sends only the
 * on/off change. The fragment observes the store only between onResume and onPause and redraws the
 * switch, status text and highlighted item on the UI thread after each notification.
 */
package melvetec.creative.com.xpectra

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import java.util.Observable
import java.util.Observer
import melvetec.creative.com.xpectra.adapters.LightingAdapter
import melvetec.creative.com.xpectra.models.Lighting

private val TAG = "LightingFragment"

class LightingFragment : Fragment(), Observer {

    /**
     * This is resolved on first use, which happens only after the fragment is attached to its
     * activity.
     */
    private val app by lazy { activity.application as XpectraApplication }

    /**
     * The list is built once, from the patterns present on first access; each item pairs its
     * pattern index with the translated name. An empty list is used when the store has no
     * patterns, and later changes to the pattern list do not reach the adapter.
     */
    private val lightingAdapter by lazy {
        val items = app.store.patterns?.mapIndexed { i, pattern ->
            Lighting(
                i,
                app.translator.t(pattern.name)
            )
        } ?: ArrayList<Lighting>()
        LightingAdapter(items)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_lighting, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set title
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.NavigationTitleLighting)

        // On Off Switch
        this.view.findViewById<Switch>(R.id.lightingSwitch).setOnCheckedChangeListener { _, b ->
            if (app.store.ledOn != b) {
                // The comparison skips the echo when updateUIState sets isChecked from the store,
                // so only real toggles call setOnOff.
                app.store.ledOn = b
                app.setOnOff()
            }
        }

        // Lighting Pattern List
        val recyclerView = this.view.findViewById<RecyclerView>(R.id.lightingList)
        // Disable item animations
        recyclerView.itemAnimator = null
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        // The callbacks below are attached after the adapter is set. An item click falls back to
        // pattern 0 when the adapter reports no current item.
        recyclerView.adapter = lightingAdapter

        // - Detail button
        lightingAdapter.onDetailButtonClicked = {
            // Open the color settings screen
            activity.startActivity(Intent(activity, ColorActivity::class.java))
        }
        // - Item clicked
        lightingAdapter.onItemClicked = {
            app.store.selectedPatternIndex = lightingAdapter.currentItem ?: 0
            app.store.ledOn = true

            app.sync()
        }
    }

    /* Store Observation */
    override fun onResume() {
        super.onResume()

        // UI State
        updateUIState()

        // Observe on off state change
        app.store.addObserver(this)
    }

    override fun onPause() {
        super.onPause()

        // Remove observer on off state
        app.store.deleteObserver(this)
    }

    override fun update(o: Observable?, arg: Any?) {
        // Update UI
        activity.runOnUiThread {
            updateUIState()
        }
    }

    fun updateUIState() {
        // Lighting: On Off
        view.findViewById<Switch>(R.id.lightingSwitch).isChecked = app.store.ledOn
        // The status text mirrors the switch state with fixed labels.
        view.findViewById<TextView>(R.id.lightingStatus).text =
            if (app.store.ledOn) "ON" else "OFF"

        // Lighting Pattern List
        lightingAdapter.currentItem = app.store.selectedPatternIndex
    }
}
