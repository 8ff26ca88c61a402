package ph.com.obronix.visitor.post

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject
import ph.com.obronix.visitor.R
import ph.com.obronix.visitor.helpers.SavedSettings
import ph.com.obronix.visitor.helpers.StateClass
import ph.com.obronix.visitor.helpers.WebRequest

/**
 * This device's entry on the server: its name, InOut (1 IN, 2 OUT, 3 None), door and factory.
 */
class Device {
    companion object {
        /**
         * Hands completed the device row, with its door's and factory's names, or null when there
         * is no such device or the reply cannot be read.
         */
        @JvmStatic fun GetDeviceInfo(id: Int, completed: (result: JSONObject?) -> JSONObject) {
            val req = WebRequest()
            // The JSON filter with the device ID is written into the path itself.
            req.DataRequest(StateClass.get_root(), "GET", "v2/Data/APIDevice/1/1/{\"ID\":${id}}", null, {res ->
                completed(try {
                    val jo = JSONObject(res)
                    val jArrayData = jo.getJSONArray("Data")
                    // Only the first row is handed on. The result is null both when RetVal is not
                    // "1" and when Data is empty.
                    if (jo.getString("RetVal") == "1" && jArrayData.length() > 0) jArrayData.getJSONObject(0) else null
                } catch (ex: Exception) {
                    null
                })
                // completed's return value is ignored.
                WebRequest.DataResult()
            })
        }

        /**
         * Saves the device set up in root (ToolsFragment) on the server, as a new one or over the
         * saved one, and stores the ID it answers with. The door and factory spinners list the
         * server rows after a placeholder, so the chosen row is at position minus one.
         */
        @JvmStatic fun AddDevice(fragment: Fragment, root: View) {
            val context = StateClass.get_root()
            // Positions are read now, before the lists are fetched. A selection changed while the
            // requests run is not used.
            val doorPosition = root.findViewById<Spinner>(R.id.device_spinner_door).selectedItemPosition
            val factoryPosition = root.findViewById<Spinner>(R.id.device_spinner_factory).selectedItemPosition
            val paramList = HashMap<String, String>()
            paramList["ID"] = SavedSettings.GetCurrentDevice().toString()
            paramList["Name"] = root.findViewById<EditText>(R.id.device_input_name).text.toString()
            // The spinner position is sent as the InOut code, so the spinner's order must match 1
            // IN, 2 OUT, 3 None.
            paramList["InOut"] = root.findViewById<Spinner>(R.id.device_spinner_inout).selectedItemPosition.toString()
            // The lists are fetched again with the same queries as the spinners. Positions map to
            // the right rows only while the server returns them in the same order.
            ListClass.CommonSearch(context, "v2/Data/APIDoor/1/200/0") { doors ->
                ListClass.CommonSearch(context, "v2/Data/APIFactory/1/200/0") { factories ->
                    paramList["DoorID"] = doors.optJSONObject(doorPosition - 1)?.getString("ID") ?: "0"
                    paramList["FactoryID"] = factories.optJSONObject(factoryPosition - 1)?.getString("ID") ?: "0"
                    // Nested so the POST runs only after both lists have arrived.
                    WebRequest().DataRequest(context, "POST", "v2/Data/APIDevice", paramList) { res ->
                        try {
                            val jo = JSONObject(res)
                            if (jo.getString("RetVal") == "1") {
                                // The answered DataID is stored as the current device for a new
                                // device and for an update alike.
                                SavedSettings.SetCurrentDevice(fragment, root, jo.getInt("DataID"))
                                Snackbar.make(root, "Device has been saved", Snackbar.LENGTH_LONG).setAction("Action", null).show()
                            } else {
                                Snackbar.make(root, jo.getString("Message"), Snackbar.LENGTH_LONG).setAction("Action", null).show()
                            }
                        } catch (e: Exception) {
                            // Any unreadable reply lands here, including the error text WebRequest
                            // gives when the server can't be reached.
                            Snackbar.make(root, "CONNECTION FAILED", Snackbar.LENGTH_LONG).setAction("Action", null).show()
                        }
                        WebRequest.DataResult()
                    }
                    factories
                }
                doors
            }
        }
    }
}
