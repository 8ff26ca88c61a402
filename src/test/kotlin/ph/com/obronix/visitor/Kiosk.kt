package ph.com.obronix.visitor

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import java.io.IOException
import java.net.Socket
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ph.com.obronix.visitor.helpers.StateClass

/** Test helpers: the stand-in server, starting the app as a user left it, and waiting for it. */
object Kiosk {
    /**
     * One server process is shared by every test in this JVM.
     */
    private var server: Process? = null

    init {
        // Destroys the server when the JVM exits, so it does not keep holding the port.
        Runtime.getRuntime().addShutdownHook(Thread { server?.destroy() })
    }

    fun startServer() {
        // A server already listening on the port is reused, and no process is started.
        if (accepts()) return
        // The script path is relative to the working directory. inheritIO puts the server's output
        // in the test log.
        server = ProcessBuilder("python3", "stubs/server.py").inheritIO().start()
        until { accepts() }
    }

    fun stopServer() {
        server?.destroy()
        // Waits for the process to exit, so the server is gone before the block runs.
        server?.waitFor()
        server = null
    }

    /** Runs the block with the stand-in stopped, and starts it again whatever the block does. */
    fun withoutServer(block: () -> Unit) {
        stopServer()
        try {
            block()
        } finally {
            startServer()
        }
    }

    /**
     * Port 8765 is where the started server listens. Any open socket there counts as ready.
     */
    private fun accepts() = try { Socket("127.0.0.1", 8765).close(); true } catch (e: IOException) { false }

    /** Starts MainActivity with the saved view, device and window-service settings and this login. */
    fun launch(view: Int = 0, device: Int = 0, windowService: Int = 0, login: String = "0"): MainActivity {
        startServer()
        // The snackbar an earlier test left showing is forgotten: a new one would queue behind it,
        // held only weakly, and could be collected before it ever shows.
        val snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
        // Private fields of the snackbar library are reached by reflection. This breaks if they
        // are renamed.
        val manager = snackbars.getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null)
        for (field in listOf("currentSnackbar", "nextSnackbar")) snackbars.getDeclaredField(field).apply { isAccessible = true }.set(manager, null)
        // Set before the activity starts, so screens see this login from their first call.
        StateClass.loginID = login
        // commit is synchronous, so the settings are written before onCreate reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
            .putInt("view_settings", view).putInt("device_id", device).putInt("is_window_service", windowService).commit()
        // setup runs create, start and resume.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Runs the main looper, its clock keeping pace, until the condition holds, the replies of the
     * stand-in arriving meanwhile (a snackbar waits for the one before it to go).
     */
    fun until(condition: () -> Boolean) {
        // The deadline is in real time. Each pass advances the looper clock 20 ms, then sleeps so
        // request threads can post their replies.
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // Checked after idling, so the looper runs at least once even when the condition
            // already holds.
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached in 10 s")
    }

    /** The popup window shown last: the login or the entry prompt. */
    fun popup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    /** Opens a screen through its drawer entry. */
    fun go(activity: Activity, id: Int) = activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)

    /**
     * Throws NoSuchElementException when no item shows that text.
     */
    fun choose(spinner: Spinner, text: String) =
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it).toString() == text })

    /** Every text that the window of this view shows, snackbars included. */
    fun texts(view: View): List<String> = shown(view.rootView)

    /**
     * A hidden view hides its children's texts too.
     */
    private fun shown(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        else -> emptyList()
    }
}
