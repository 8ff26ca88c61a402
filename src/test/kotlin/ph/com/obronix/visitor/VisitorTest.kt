/*
 * Exercises the visitor registration screen under Robolectric, from loading its lists through
 * submission and a door check. `start` launches the screen with view 0, device 1 and login "1",
 * then waits until the note text and three spinners are ready. `fill` sets every form field, and
 * `submit` clicks the submit button. The first test covers the destination list, ID lookup, code
 * issuance and `Door.SendCode`. The second covers validation, the custom ID type and the device-0
 * case.
 */
package ph.com.obronix.visitor

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import ph.com.obronix.visitor.Kiosk.choose
import ph.com.obronix.visitor.Kiosk.launch
import ph.com.obronix.visitor.Kiosk.texts
import ph.com.obronix.visitor.Kiosk.until
import ph.com.obronix.visitor.post.Door

@RunWith(RobolectricTestRunner::class)
class VisitorTest {
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.spinner(id: Int) = findViewById<Spinner>(id)

    /** Logged in with the Main Gate device (factory 1): the form loads its factory's lists. */
    private fun start(): Activity {
        val activity = launch(view = 0, device = 1, login = "1")
        // Each spinner needs more than one entry so that `fill` can select position 1.
        until { activity.text(R.id.textView3).startsWith("*Please, take note")
                && listOf(R.id.visitor_spinner_approver, R.id.visitor_spinner_noter, R.id.spinner_idtype)
                    .all { (activity.spinner(it).adapter?.count ?: 0) > 1 } }
        return activity
    }

    private fun fill(activity: Activity, idType: String, name: String) {
        // Position 1 is the first entry after index 0, which for destinations is the "--
        // DESTINATION --" placeholder.
        activity.spinner(R.id.visitor_spinner_approver).setSelection(1)
        activity.spinner(R.id.visitor_spinner_noter).setSelection(1)
        activity.findViewById<EditText>(R.id.editText).setText("P-77")
        // The ID type is picked by its label through `choose`, so the test does not depend on list
        // order.
        choose(activity.spinner(R.id.spinner_idtype), idType)
        activity.findViewById<EditText>(R.id.editText2).setText(name)
        activity.spinner(R.id.spinner_destination).setSelection(1)
        activity.findViewById<EditText>(R.id.editText3).setText("Meeting")
    }

    /**
     * The Boolean from `performClick` is ignored by every caller, which wait on `textView3`
     * instead.
     */
    private fun submit(activity: Activity): Boolean = activity.findViewById<Button>(R.id.visitor_button_submit).performClick()

    @Test
    fun registersAVisitorWhoseCodeOpensTheFactorysDoor() {
        val activity = start()
        assertEquals(listOf("-- DESTINATION --", "Admin Office", "Production"),
            (0 until activity.spinner(R.id.spinner_destination).count).map { activity.spinner(R.id.spinner_destination).getItemAtPosition(it) })
        activity.findViewById<EditText>(R.id.editText).setText("E1001")
        activity.findViewById<Button>(R.id.button2).performClick()
        // Looking up "E1001" fills the name and moves the ID type to position 1. An unknown ID
        // such as "NOBODY" clears the name again.
        until { activity.text(R.id.editText2) == "Juan Perez Cruz" }
        assertEquals(1, activity.spinner(R.id.spinner_idtype).selectedItemPosition)
        activity.findViewById<EditText>(R.id.editText).setText("NOBODY")
        activity.findViewById<Button>(R.id.button2).performClick()
        until { activity.text(R.id.editText2) == "" }

        fill(activity, "Passport", "Pedro Reyes")
        submit(activity)
        until { activity.text(R.id.textView3).startsWith("Last Code: ") }
        val code = activity.text(R.id.textView3).removePrefix("Last Code: ")
        // The code after "Last Code: " must match the dialog's first text. The cleared name and
        // the "Submit" label show the form was reset.
        assertEquals("CODE: $code", texts(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView)[0])
        assertEquals("", activity.text(R.id.editText2))
        assertEquals("Submit", activity.text(R.id.visitor_button_submit))

        var reply: JSONObject? = null
        // The callback stores the JSON reply and returns an empty string. The test waits for it
        // and expects `RetVal` 1 for this code.
        Door.SendCode(code, 2, 1, 1, { reply = it; "" })
        until { reply != null }
        assertEquals(1, reply!!.getInt("RetVal"))
    }

    @Test
    fun submitChecksTheFormAndNeedsADevice() {
        var activity = start()
        // A name of only a space is rejected with "Please fill your name", and the button label
        // stays "Submit".
        fill(activity, "Passport", " ")
        submit(activity)
        until { "Please fill your name" in texts(activity.findViewById(R.id.textView3)) }
        assertEquals("Submit", activity.text(R.id.visitor_button_submit))

        // Choosing "Others" shows the custom name field and blocks submission until it is filled.
        fill(activity, "Others", "Pedro Reyes")
        submit(activity)
        until { "Please fill the custom ID Type name" in texts(activity.findViewById(R.id.textView3)) }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.visitor_idtype_custom_name).visibility)
        activity.findViewById<EditText>(R.id.visitor_idtype_custom_name).setText("Barangay ID")
        submit(activity)
        until { activity.text(R.id.textView3).startsWith("Last Code: ") }

        // With device 0 the destination spinner still loads four entries. The screen asks for door
        // settings and disables submit.
        activity = launch(view = 0, device = 0, login = "1")
        until { activity.spinner(R.id.spinner_destination).count == 4 }
        assertEquals("It requires Door/Entrance Settings.", activity.text(R.id.textView3))
        assertFalse(activity.findViewById<Button>(R.id.visitor_button_submit).isEnabled)
    }
}
