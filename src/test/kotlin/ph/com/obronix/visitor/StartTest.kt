/*
 * Checks that the app opens on the saved view (0 opens nav_home, 1 opens nav_gallery) with the
 * toolbar hidden when no one is logged in. It then checks that every drawer entry reaches its own
 * destination.
 */
package ph.com.obronix.visitor

import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ph.com.obronix.visitor.Kiosk.go
import ph.com.obronix.visitor.Kiosk.launch
import ph.com.obronix.visitor.Kiosk.until

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun opensOnTheSavedViewAndTheDrawerReachesEachScreen() {
        var activity = launch(view = 0)
        assertEquals(R.id.nav_home, activity.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.toolbar).visibility)

        activity = launch(view = 1)
        val navController = activity.findNavController(R.id.nav_host_fragment)
        assertEquals(R.id.nav_gallery, navController.currentDestination!!.id)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.toolbar).visibility)

        // Each destination is awaited, since drawer navigation is not immediate. The send screen
        // is further checked for the text its fragment shows.
        for (id in listOf(R.id.nav_send, R.id.nav_slideshow, R.id.nav_tools, R.id.nav_share, R.id.nav_home)) {
            go(activity, id)
            until { navController.currentDestination!!.id == id }
            if (id == R.id.nav_send) until { activity.findViewById<TextView>(R.id.text_send)?.text == "This is send Fragment" }
        }
    }
}
