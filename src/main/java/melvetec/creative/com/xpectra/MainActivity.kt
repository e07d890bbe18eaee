/*
 * Runs the main screen: a toolbar with a navigation drawer whose items either put the lighting
 * fragment into the content frame or start the about, settings and sources activities. While
 * resumed, the activity observes the application's store and shows the bluetooth footer only while
 * the store reports no connection. Store notifications are passed through runOnUiThread, so views
 * are touched only on the UI thread whatever thread calls update.
 */
package melvetec.creative.com.xpectra

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.FragmentTransaction
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import java.util.Observable
import java.util.Observer

private val TAG = "MainActivity"

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, Observer {
    /**
     * Lazy, so it is read only after the activity is attached. The cast throws if the manifest's
     * application class is not XpectraApplication.
     */
    private val app: XpectraApplication by lazy { application as XpectraApplication }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar?)
        BluetoothFooter(this)
        val toggle = ActionBarDrawerToggle(this, findViewById(R.id.drawer) as DrawerLayout, findViewById(R.id.toolbar) as Toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        (findViewById(R.id.drawer) as DrawerLayout).addDrawerListener(toggle)
        toggle.syncState()
        (findViewById(R.id.navView) as NavigationView).setNavigationItemSelectedListener(this)
        // Runs on every creation, including after a configuration change, so any restored fragment
        // in the content frame is replaced by a fresh LightingFragment.
        selectNavigation(R.id.nav_lighting)
        app.renewBluetoothService()
    }

    override fun onBackPressed() {
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        if((findViewById(R.id.drawer) as DrawerLayout).isDrawerOpen(GravityCompat.START)) {
            (findViewById(R.id.drawer) as DrawerLayout).closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onResume() {
        super.onResume()
        // Refreshes before registering because no notifications arrive while paused, so the footer
        // could be stale on return.
        updateUIState()
        app.store.addObserver(this)
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here stops the store from calling a paused or destroyed activity and from
        // holding a reference to it.
        app.store.deleteObserver(this)
    }

    override fun update(o: Observable?, arg: Any?) {
        this.runOnUiThread { updateUIState() }
    }

    /**
     * Footer visibility follows store.connected: connected hides it (GONE), disconnected shows it.
     */
    fun updateUIState() {
        (findViewById(R.id.bluetoothFooter) as TextView).setVisibility(if (app.store.connected)  View.GONE else View.VISIBLE)
    }

    fun selectNavigation(itemId: Int) {
        // Ids that match no branch do nothing, although the drawer still closes in
        // onNavigationItemSelected.
        when(itemId) {
            R.id.nav_about -> startActivity(Intent(this, AboutActivity::class.java))
            R.id.nav_lighting -> {
                val fragment = LightingFragment()
                val ft:FragmentTransaction = supportFragmentManager.beginTransaction()
                // replace removes whatever fragment is in content_frame, so picking lighting again
                // swaps in a new instance.
                ft.replace(R.id.content_frame, fragment)
                ft.commit()
            }
            R.id.nav_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
            }
            R.id.nav_sources -> {
                startActivity(Intent(this, SourcesActivity::class.java))
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        selectNavigation(item.itemId)
        (findViewById(R.id.drawer) as DrawerLayout).closeDrawer(GravityCompat.START)
        // Returning true tells NavigationView to show the item as selected.
        return true
    }
}
