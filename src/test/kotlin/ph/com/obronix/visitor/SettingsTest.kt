/*
 * Tests of the settings screen. The door view and visitor view buttons each store the view, log
 * the user out by setting loginID to "0", hide the toolbar and move to their screen. The stored
 * view decides which screen the next MainActivity opens on. The restart button finishes the
 * activity and starts a new MainActivity that opens on the stored view.
 */
package ph.com.obronix.visitor

import android.app.Activity
import android.view.View
import android.widget.Button
import androidx.navigation.findNavController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ph.com.obronix.visitor.Kiosk.go
import ph.com.obronix.visitor.Kiosk.launch
import ph.com.obronix.visitor.Kiosk.texts
import ph.com.obronix.visitor.Kiosk.until
import ph.com.obronix.visitor.helpers.StateClass

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /** The settings screen of a logged-in user, the toolbar showing. */
    private fun settings(activity: Activity): Activity {
        // Launching with a login ID does not run the login flow that reveals the toolbar, so it is
        // made visible here as it would be for a logged-in user.
        StateClass.get_toolbar().visibility = View.VISIBLE
        go(activity, R.id.nav_slideshow)
        // The drawer navigation is asynchronous, so the button is null until the settings screen's
        // view exists.
        until { activity.findViewById<View>(R.id.settings_button_doorview) != null }
        return activity
    }

    private fun setView(activity: Activity, button: Int, said: String, screen: Int) {
        activity.findViewById<Button>(button).performClick()
        // The snackbar is attached to the activity's window, so the texts under the toolbar's root
        // view include it.
        until { said in texts(activity.findViewById(R.id.toolbar)) }
        assertEquals(screen, activity.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
        assertEquals("0", StateClass.loginID)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.toolbar).visibility)
    }

    @Test
    fun doorViewAndVisitorViewLogOutAndMoveToTheirScreen() {
        val activity = settings(launch(view = 0, login = "1"))
        setView(activity, R.id.settings_button_doorview, "DOOR VIEW has been set", R.id.nav_gallery)
        // Setting the door view logged the user out, so a login ID is restored before settings is
        // opened again.
        StateClass.loginID = "1"
        settings(activity)
        setView(activity, R.id.settings_button_visitorview, "VISITOR VIEW has been set", R.id.nav_home)
        // The next start opens on the saved view.
        assertEquals(R.id.nav_home, Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .findNavController(R.id.nav_host_fragment).currentDestination!!.id)
    }

    @Test
    fun restartStartsANewMainActivity() {
        val activity = settings(launch(view = 0, login = "1"))
        setView(activity, R.id.settings_button_doorview, "DOOR VIEW has been set", R.id.nav_gallery)
        // The door view was stored just before, so the restarted activity must open on
        // nav_gallery.
        settings(activity).findViewById<Button>(R.id.setting_button_restart).performClick()
        assertTrue(activity.isFinishing)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The new activity is built from the intent that restart started, standing in for the real
        // launch.
        val restarted = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals(R.id.nav_gallery, restarted.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
    }
}
