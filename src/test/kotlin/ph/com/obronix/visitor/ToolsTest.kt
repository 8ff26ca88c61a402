/*
 * Tests of the device screen (nav_tools). Saving a new device stores the ID the server returns,
 * and saving again updates the saved device. The door screen then shows that device's name and
 * door, and hides buttons according to its InOut. openTools waits for both lists and for any saved
 * device's name. save fills the form, presses save and waits for the confirming snackbar.
 */
package ph.com.obronix.visitor

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ph.com.obronix.visitor.Kiosk.choose
import ph.com.obronix.visitor.Kiosk.go
import ph.com.obronix.visitor.Kiosk.launch
import ph.com.obronix.visitor.Kiosk.texts
import ph.com.obronix.visitor.Kiosk.until
import ph.com.obronix.visitor.helpers.SavedSettings
import ph.com.obronix.visitor.helpers.WebRequest

@RunWith(RobolectricTestRunner::class)
class ToolsTest {
    private fun Activity.spinner(id: Int) = findViewById<Spinner>(id)
    private fun Activity.name() = findViewById<EditText>(R.id.device_input_name)

    /** The device screen, once its lists are loaded and a saved device, if any, is shown. */
    private fun openTools(activity: Activity, name: String = "") {
        go(activity, R.id.nav_tools)
        // The door and factory lists and the saved device's name all arrive from the server. All
        // three must be in place, or save would read half-loaded spinners.
        until { activity.spinner(R.id.device_spinner_door)?.count == 5 && activity.spinner(R.id.device_spinner_factory).count == 4
                && activity.name().text.toString() == name }
    }

    private fun save(activity: Activity, name: String, inOut: Int, door: String, factory: String) {
        activity.name().setText(name)
        // The spinner position is the InOut value sent to the server: 1 IN, 2 OUT, 3 None.
        activity.spinner(R.id.device_spinner_inout).setSelection(inOut)
        // Door and factory are chosen by label. AddDevice takes the server row at the selected
        // position minus one.
        choose(activity.spinner(R.id.device_spinner_door), door)
        choose(activity.spinner(R.id.device_spinner_factory), factory)
        activity.findViewById<Button>(R.id.device_button_save).performClick()
        until { "Device has been saved" in texts(activity.name()) }
    }

    @Test
    fun savesANewDeviceThatTheScreensThenUse() {
        val activity = launch(view = 1)
        openTools(activity)
        // The switch stores its setting as soon as it changes, before anything is saved.
        activity.findViewById<Switch>(R.id.device_switch_window_service).isChecked = true
        assertEquals(1, SavedSettings.GetIsWindowService())
        // InOut 2 (OUT) later hides the IN button on the door screen.
        save(activity, "Dock Kiosk", 2, "Warehouse - Dock Door", "Warehouse")

        go(activity, R.id.nav_gallery)
        until { activity.findViewById<TextView>(R.id.door_device_name).text == "Device Name: Dock Kiosk" }
        assertEquals("Dock Door", activity.findViewById<TextView>(R.id.door_title_name).text)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.door_button_in).visibility)
        openTools(activity, "Dock Kiosk")
        // The factory selection shows up after the other fields, so it is awaited before the form
        // is checked against what was saved.
        until { activity.spinner(R.id.device_spinner_factory).selectedItem == "Warehouse" }
        assertEquals(2, activity.spinner(R.id.device_spinner_inout).selectedItemPosition)
        assertEquals("Warehouse - Dock Door", activity.spinner(R.id.device_spinner_door).selectedItem)
        assertEquals(true, activity.findViewById<Switch>(R.id.device_switch_window_service).isChecked)
    }

    @Test
    fun updatesTheSavedDevice() {
        var id = 0
        // An ID of "0" makes the server create a new device. Its DataID then becomes the saved
        // device for the next launch.
        val device = hashMapOf("ID" to "0", "Name" to "Side Kiosk", "InOut" to "1", "DoorID" to "2", "FactoryID" to "1")
        WebRequest().DataRequest(launch(), "POST", "v2/Data/APIDevice", device) { id = JSONObject(it).getInt("DataID"); WebRequest.DataResult() }
        until { id > 0 }
        val activity = launch(view = 1, device = id)
        openTools(activity, "Side Kiosk")
        until { activity.spinner(R.id.device_spinner_factory).selectedItem == "Main Plant" }
        assertEquals("Main Plant - Lobby", activity.spinner(R.id.device_spinner_door).selectedItem)
        // Saving over an existing device keeps its ID, so the stored ID is unchanged. InOut 3
        // (None) hides both the IN and OUT buttons.
        save(activity, "Side Kiosk", 3, "Main Plant - Gate 1", "Main Plant")
        assertEquals(id, SavedSettings.GetCurrentDevice())

        go(activity, R.id.nav_gallery)
        until { activity.findViewById<TextView>(R.id.door_title_name).text == "Gate 1" }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.door_button_in).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.door_button_out).visibility)
    }
}
