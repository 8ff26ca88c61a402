/*
 * Sets up the app's one activity. It registers itself and its toolbar in StateClass, builds the
 * navigation graph with a start screen taken from SavedSettings, and only then hands the graph to
 * the nav controller. It links the toolbar and the drawer's NavigationView to that controller. The
 * up button uses the same top-level set, so it opens the drawer instead of going back.
 */
package ph.com.obronix.visitor

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.navigation.NavigationView
import ph.com.obronix.visitor.helpers.SavedSettings
import ph.com.obronix.visitor.helpers.StateClass

/**
 * The start: toolbar, drawer and navigation over the six screens, opening on the saved view.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var appBarConfiguration: AppBarConfiguration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // _root and toolbar are lateinit, so reading them through StateClass before these
        // assignments throws. Once set, helpers such as WebRequest callers and SetNavView reach
        // this activity through them.
        StateClass._root = this
        StateClass.toolbar = toolbar

        // The first screen follows the saved view: 0 the visitor form, 1 the door kiosk.
        val navController = findNavController(R.id.nav_host_fragment)
        // The graph is inflated by hand so its start destination can be changed before it is
        // attached. Assigning the graph is what navigates to the start screen, so changing it
        // afterwards would not change the first screen.
        val graph = navController.navInflater.inflate(R.xml.mobile_navigation)
        // For example, a saved view of 1 opens nav_gallery, while 0 or any other value opens
        // nav_home.
        graph.startDestination = if (SavedSettings.GetCurrentView(this) == 1) R.id.nav_gallery else R.id.nav_home
        navController.graph = graph

        // Listing all six destinations as top-level means none of them shows a back arrow. Passing
        // the drawer makes the toolbar icon open the drawer.
        appBarConfiguration = AppBarConfiguration(setOf(R.id.nav_home, R.id.nav_gallery, R.id.nav_slideshow,
            R.id.nav_tools, R.id.nav_share, R.id.nav_send), findViewById<DrawerLayout>(R.id.drawer_layout))
        setupActionBarWithNavController(navController, appBarConfiguration)
        findViewById<NavigationView>(R.id.nav_view).setupWithNavController(navController)
    }

    override fun onSupportNavigateUp(): Boolean {
        // If the controller cannot go up, for instance at a top-level screen with no drawer to
        // open, the activity's default handling decides.
        return findNavController(R.id.nav_host_fragment).navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }
}
