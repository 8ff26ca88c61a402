package ph.com.obronix.visitor

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ph.com.obronix.visitor.Kiosk.launch
import ph.com.obronix.visitor.Kiosk.popup
import ph.com.obronix.visitor.Kiosk.until
import ph.com.obronix.visitor.helpers.WebRequest

@RunWith(RobolectricTestRunner::class)
class DoorTest {
    private fun Activity.info() = findViewById<TextView>(R.id.door_text_info)

    /** The door screen of a saved device, once the device is loaded. */
    private fun start(device: Int, windowService: Int = 0): Activity {
        // The device row arrives asynchronously, so the screen is only usable once its name label
        // has been filled from the reply.
        val activity = launch(view = 1, device = device, windowService = windowService)
        until { activity.findViewById<TextView>(R.id.door_device_name).text.startsWith("Device Name: ") }
        return activity
    }

    /** A visitor's access code for factory 1, as the visitor form gets it. */
    private fun visitCode(activity: Activity): String {
        // Stays empty until the reply's DataID lands. The callback runs on the main looper, so
        // until, which runs that looper, is what lets it arrive.
        var code = ""
        val visit = hashMapOf("FullName" to "Pedro Reyes", "IDPresented" to "P-77", "IDType" to "Passport", "Destination" to "Production",
            "Purpose" to "Audit", "FactoryID" to "1", "LoginID" to "1", "NoterID" to "1", "ApproverID" to "1")
        WebRequest().DataRequest(activity, "POST", "v2/Data/Visit", visit) { code = JSONObject(it).getString("DataID"); WebRequest.DataResult() }
        until { code != "" }
        return code
    }

    private fun send(activity: Activity, code: String, button: Int) {
        activity.findViewById<EditText>(R.id.door_input_code).setText(code)
        activity.findViewById<Button>(button).performClick()
    }

    @Test
    fun aVisitCodeOpensTheDoorInAndOutAndAWrongOneIsRefused() {
        val activity = start(device = 1)
        assertEquals("Gate 1", activity.findViewById<TextView>(R.id.door_title_name).text)
        assertEquals("Device Name: Main Gate Kiosk", activity.findViewById<TextView>(R.id.door_device_name).text)
        val code = visitCode(activity)
        // The same visit code is accepted for both directions, so it is used once with IN and once
        // with OUT.
        for (button in listOf(R.id.door_button_in, R.id.door_button_out)) {
            send(activity, code, button)
            until { activity.info().text == "**** THE DOOR IS NOW OPEN" }
            assertTrue(activity.findViewById<Button>(R.id.door_button_in).isEnabled)
            // Fifteen seconds of looper time take the screen past its reset, which clears the code
            // field before the next send.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
            assertEquals("", activity.findViewById<EditText>(R.id.door_input_code).text.toString())
        }
        send(activity, "111111", R.id.door_button_in)
        until { activity.info().text == "Invalid code" }
        assertEquals(Color.RED, activity.info().currentTextColor)

        // With no server the code can be sent again.
        Kiosk.withoutServer {
            // With the server down, WebRequest hands back the exception's text. That text fails to
            // parse as JSON, so the screen shows its connection error and re-enables IN for a
            // retry.
            send(activity, code, R.id.door_button_in)
            until { activity.info().text == "Connection Failed to respond Error." }
            assertTrue(activity.findViewById<Button>(R.id.door_button_in).isEnabled)
        }
    }

    @Test
    fun anEmployeeCodeAsksForTheEntryAndChecksIt() {
        // Device 2 is saved with only the IN button shown, as the next assertion confirms.
        val activity = start(device = 2)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.door_button_out).visibility)
        // "E1001" is not numeric, so it counts as an employee code: the entry prompt opens and
        // nothing is sent yet.
        send(activity, "E1001", R.id.door_button_in)
        val prompt = popup().contentView
        val reasons = prompt.findViewById<Spinner>(R.id.prompt_reasontype_spinner)
        // The reason spinner fills from the server, so clicking before it reaches 4 entries would
        // test an empty list.
        until { reasons.count == 4 }
        val error = prompt.findViewById<TextView>(R.id.prompt_info_text)
        // The prompt checks its fields in order: last name first, then the reason, then the
        // follow-up. Each click that finds a gap shows only the first missing field's message.
        prompt.findViewById<Button>(R.id.button_prompt).performClick()
        assertEquals("Please put your last name.", error.text)
        prompt.findViewById<EditText>(R.id.prompt_lastname).setText("Cruz")
        prompt.findViewById<Button>(R.id.button_prompt).performClick()
        assertEquals("Please select a reason.", error.text)
        // Choosing the reason at position 2 makes the prompt require a follow-up and changes its
        // question.
        reasons.setSelection(2)
        until { prompt.findViewById<TextView>(R.id.prompt_text_followup).text == "Where are you going?" }
        prompt.findViewById<Button>(R.id.button_prompt).performClick()
        assertEquals("Follow up reason is required.", error.text)
        // A failed check keeps the prompt open. Only a complete entry closes it and sends the code
        // with the last name, reason and follow-up.
        assertTrue(popup().isShowing)
        prompt.findViewById<EditText>(R.id.prompt_followup).setText("Dock")
        prompt.findViewById<Button>(R.id.button_prompt).performClick()
        assertFalse(popup().isShowing)
        until { activity.info().text == "**** THE DOOR IS NOW OPEN" }

        // Cancelling sends nothing; at a door of a factory with approvers the one reason is "Required".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        val other = start(device = 1)
        send(other, "E1001", R.id.door_button_in)
        val required = popup().contentView.findViewById<Spinner>(R.id.prompt_reasontype_spinner)
        assertEquals("Required", required.selectedItem.toString())
        // After cancelling, one second passes with no message shown, and IN stays enabled because
        // no request was made.
        popup().contentView.findViewById<Button>(R.id.prompt_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("", other.info().text.toString())
        assertTrue(other.findViewById<Button>(R.id.door_button_in).isEnabled)
    }

    @Test
    fun theWindowServiceIsPolledAndAFailedPollSaysDelayed() {
        // Window service 1 puts a waiting step between sending the code and the door opening.
        val activity = start(device = 1, windowService = 1)
        send(activity, visitCode(activity), R.id.door_button_in)
        // The first reply only reports that the door is opening. The status is polled later, so 8
        // seconds of looper time let the poll run and report the door open.
        until { activity.info().text == "*** Door is opening.. Please wait within 5 seconds.." }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        until { activity.info().text == "**** THE DOOR IS NOW OPEN" }

        // The earlier opening is first left to reset. Then the server is stopped after the second
        // send but before its poll fires, so the failed poll turns the message into the delayed
        // notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        send(activity, visitCode(activity), R.id.door_button_out)
        until { activity.info().text.startsWith("*** Door is opening") }
        Kiosk.withoutServer {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
            until { activity.info().text == "** Door opening delayed. Please retry if not opened in 10 sec." }
        }
    }
}
