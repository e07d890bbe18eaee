package melvetec.creative.com.xpectra

import android.provider.Settings
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen, its drawer, the screens it opens, and the footer. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun mainOpensLightingAndTheDrawerOpensEachScreen() {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.lightingList)
        assertEquals(12, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bluetoothFooter).visibility)

        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer)
        val nav = activity.findViewById<NavigationView>(R.id.navView)
        for ((item, screen) in listOf(R.id.nav_sources to SourcesActivity::class.java,
                R.id.nav_settings to SettingsActivity::class.java, R.id.nav_about to AboutActivity::class.java)) {
            nav.menu.performIdentifierAction(item, 0)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            Robolectric.buildActivity(screen, intent).setup()
        }

        // Back with the drawer open starts closing it (the drag helper settles) and stays here.
        val states = mutableListOf<Int>()
        drawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) { states.add(newState) }
        })
        drawer.openDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        assertEquals(listOf(DrawerLayout.STATE_SETTLING), states)
        assertFalse(activity.isFinishing)
        drawer.closeDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun footerOpensTheBluetoothSettings() {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        activity.findViewById<View>(R.id.bluetoothFooter).performClick()
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
