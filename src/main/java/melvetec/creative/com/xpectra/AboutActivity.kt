/*
 * Shows an about screen with the app's version name, a privacy policy link that opens in an
 * external viewer, and the device firmware version read from the shared application store. The
 * activity observes that store only while resumed: onResume refreshes the views first and then
 * registers, and onPause unregisters. Store notifications may arrive off the main thread, so
 * update hands the refresh to the UI thread.
 */
package melvetec.creative.com.xpectra

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import java.util.Observable
import java.util.Observer

class AboutActivity : AppCompatActivity(), Observer {

    private val app by lazy { application as XpectraApplication }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        // Set up Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let{
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }

        // Bluetooth footer
        BluetoothFooter(this)

        // Content
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        // The version name comes from the installed package metadata, looked up by this app's own
        // package name with no extra flags.
        findViewById<TextView>(R.id.version).text = getString(R.string.about_version, packageInfo.versionName)
        findViewById<TextView>(R.id.privacyPolicy).setOnClickListener {
            val url = "http://maker.example/privacy"
            val intent = Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) }
            startActivity(intent)
        }
    }

    /**
     * Up in the toolbar behaves exactly like the back button, returning to the previous screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()

        return true
    }

    override fun onResume() {
        super.onResume()

        // UI State
        updateUIState()

        // Bluetooth state change
        app.store.addObserver(this)
    }

    override fun onPause() {
        super.onPause()

        // Remove Bluetooth state change observer
        app.store.deleteObserver(this)
    }

    /* Store Observation */
    override fun update(o: Observable?, arg: Any?) {
        // Views may only be touched on the UI thread, and an Observable can notify from whatever
        // thread changed the store.
        runOnUiThread {
            updateUIState()
        }
    }

    /**
     * The disconnected warning footer is visible only while the store reports no connection.
     */
    fun updateUIState() {
        // Disconnected warning footer
        findViewById<TextView>(R.id.bluetoothFooter).visibility = if (app.store.connected) View.GONE else View.VISIBLE

        // Firmware version
        findViewById<TextView>(R.id.firmwareVersion).text = getString(R.string.about_firmware_version, app.store.firmwareVersion)
    }
}
