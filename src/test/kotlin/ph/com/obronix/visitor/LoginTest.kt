/*
 * Tests of the login popup. A correct login from the visitor form stores the user's ID in
 * StateClass.loginID, closes the popup and shows the toolbar. A wrong password, an unreachable
 * server and cancelling all leave loginID at "0".
 */
package ph.com.obronix.visitor

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ph.com.obronix.visitor.Kiosk.launch
import ph.com.obronix.visitor.Kiosk.popup
import ph.com.obronix.visitor.Kiosk.texts
import ph.com.obronix.visitor.Kiosk.until
import ph.com.obronix.visitor.helpers.StateClass

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * Fills the latest popup and clicks login. It returns the popup's content view, so texts can
     * find the snackbar shown in the popup's window.
     */
    private fun login(email: String, password: String): View {
        val view = popup().contentView
        view.findViewById<EditText>(R.id.login_input_username).setText(email)
        view.findViewById<EditText>(R.id.login_input_password).setText(password)
        view.findViewById<Button>(R.id.button_login).performClick()
        return view
    }

    @Test
    fun homeAsksForALoginThatShowsTheToolbar() {
        val activity = launch(view = 0)
        // Two seconds of looper time let the visitor form bring up its login popup before login
        // reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val view = login("admin@example.com", "admin123")
        until { "You login successfully" in texts(view) }
        assertEquals("1", StateClass.loginID)
        // The popup closes only after a delay, so the clock is moved on before checking that it is
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(false, popup().isShowing)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbar).visibility)
        // loginSetup ran: with no saved device the form asks for the door settings.
        assertEquals("It requires Door/Entrance Settings.", activity.findViewById<TextView>(R.id.textView3).text)
    }

    @Test
    fun wrongPasswordNoServerAndCancel() {
        val activity = launch(view = 1)
        // On the door view, the settings button asks for a login through the same popup.
        activity.findViewById<Button>(R.id.door_button_set).performClick()
        val view = login("admin@example.com", "wrong")
        until { "FAILED TO LOGIN" in texts(view) }
        // A refused login clears the password field and keeps the popup open for another try.
        assertEquals("", view.findViewById<EditText>(R.id.login_input_password).text.toString())
        assertTrue(popup().isShowing)
        assertEquals("0", StateClass.loginID)

        Kiosk.withoutServer {
            login("admin@example.com", "admin123")
            // The popup stayed open, so the view from the first login call is still the one
            // showing the snackbar.
            until { "CONNECTION FAILED" in texts(view) }
        }
        assertEquals("0", StateClass.loginID)
        popup().dismiss()
        // Dismissing the popup without a login is reported by a toast.
        assertEquals("Login Cancelled", ShadowToast.getTextOfLatestToast())
    }
}
