/*
 * Tests of the open-a-door screen (nav_share) for a logged-in user. Choosing a factory narrows the
 * door list, and choosing the placeholder brings the full list back. Opening needs a chosen door.
 * With the window service, a first open gives a reference and the door status follows later.
 */
package ph.com.obronix.visitor

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ph.com.obronix.visitor.Kiosk.choose
import ph.com.obronix.visitor.Kiosk.go
import ph.com.obronix.visitor.Kiosk.launch
import ph.com.obronix.visitor.Kiosk.texts
import ph.com.obronix.visitor.Kiosk.until

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private fun Activity.info() = findViewById<TextView>(R.id.door_access_text_info).text.toString()
    private fun Activity.doors() = findViewById<Spinner>(R.id.door_access_spinner_doorlist)
    private fun Activity.open() = findViewById<Button>(R.id.door_access_button_opendoor).performClick()

    /** The open-a-door screen of a logged-in user, with both lists loaded. */
    private fun start(windowService: Int = 0): Activity {
        val activity = launch(view = 1, windowService = windowService, login = "1")
        go(activity, R.id.nav_share)
        // Both lists come from the server. The tests only proceed once there are 4 factory entries
        // and 5 door entries.
        until { activity.findViewById<Spinner>(R.id.door_access_spinner_factorylist)?.count == 4 && activity.doors().count == 5 }
        return activity
    }

    @Test
    fun opensTheChosenDoorOfAFactory() {
        val activity = start()
        val factories = activity.findViewById<Spinner>(R.id.door_access_spinner_factorylist)
        // Filtering is itself a server round trip. For example, "Warehouse" leaves 2 entries,
        // where doors appear by name alone ("Dock Door" at position 1). The full list shows
        // "Factory - Door".
        choose(factories, "Warehouse")
        until { activity.doors().count == 2 }
        assertEquals("Dock Door", activity.doors().getItemAtPosition(1).toString())
        choose(activity.doors(), "Dock Door")
        activity.open()
        until { activity.info() == "**** THE DOOR IS NOW OPEN" }

        // Choosing the placeholder factory reloads all 5 entries, with "Main Plant - Lobby" at
        // position 2.
        choose(factories, "-- FACTORY --")
        until { activity.doors().count == 5 }
        assertEquals("Main Plant - Lobby", activity.doors().getItemAtPosition(2).toString())
    }

    @Test
    fun openWithNoDoorChosenCanBeRetried() {
        // With no server the door list stays empty, so no door is selected at all.
        val empty = launch(view = 1, login = "1")
        // With no server, the door list never fills, so nothing is selected when the button is
        // pressed.
        Kiosk.withoutServer {
            go(empty, R.id.nav_share)
            until { empty.findViewById<Button>(R.id.door_access_button_opendoor) != null }
            empty.open()
            assertEquals("Please select a door to open", empty.info())
        }
        val activity = start()
        // With the lists loaded but nothing chosen, the open is refused in the same way before a
        // door is picked.
        activity.open()
        assertEquals("Please select a door to open", activity.info())
        choose(activity.doors(), "Main Plant - Gate 1")
        activity.open()
        until { activity.info() == "**** THE DOOR IS NOW OPEN" }
    }

    @Test
    fun theWindowServiceGivesAReferenceThenTheStatus() {
        val activity = start(windowService = 1)
        choose(activity.doors(), "Annex - Annex Gate")
        activity.open()
        until { activity.info().startsWith("Reference: ") }
        // A second press before the status arrives is turned away with a snackbar in the window.
        // About 7 seconds later the status reports the door open.
        activity.open()
        until { "Please wait to retry." in texts(activity.doors()) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        until { activity.info() == "**** THE DOOR IS NOW OPEN" }
    }
}
