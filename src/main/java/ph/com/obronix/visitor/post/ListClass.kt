/*
 * Loads lookup lists from a web service and puts them into Android Spinners or hands them to
 * callbacks. Most methods send a GET through WebRequest.DataRequest. The response handler then
 * parses the text as JSON, continues only when RetVal is the string "1", and walks the Data array
 * into an ArrayAdapter whose first entry is a placeholder label. Outcomes reach callers only
 * through the callbacks, which run inside that handler. Each handler calls WebRequest.DataResult
 * after its try/catch. Depending on the method, parse errors are ignored, logged or reported as 0,
 * null or a partial list.
 */
package ph.com.obronix.visitor.post

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import org.json.JSONArray
import org.json.JSONObject
import ph.com.obronix.visitor.classes.DoorState
import ph.com.obronix.visitor.classes.FactoryState
import ph.com.obronix.visitor.classes.ReasonTypeState
import ph.com.obronix.visitor.helpers.WebRequest

class ListClass {
    companion object {

        /**
         * Sends a GET to any relative url and passes the raw Data array to result only when RetVal
         * is "1". On any other RetVal or a parse error, result is never called, so the caller gets
         * no signal at all. The value returned by result is ignored.
         */
        @JvmStatic fun CommonSearch(context: Context, url: String, result: (JSONArray) -> JSONArray) {
            val req = WebRequest()
            req.DataRequest(context,"GET", url, null, {res ->
                try {
                    val jo = JSONObject(res)
                    if (jo.getString("RetVal") == "1") {
                        // optJSONArray yields null when Data is missing or not an array. Assigning
                        // that null to this non-null type throws, and the catch below swallows it.
                        var jArrayData: JSONArray = jo.optJSONArray("Data")
                        val destinations = ArrayList<String>()
                        destinations.add("-- Destination --")
                        for (x in 0 until jArrayData.length()) { destinations.add(jArrayData.getJSONObject(x).getString("Name")) }
                        result(jArrayData)
                    }
                } catch (ex: Exception) {
                }
                // This sits outside the try, so it runs after both successful and failed parsing.
                WebRequest.DataResult()
            })
        }
        /**
         * The adapter's context comes from the spinner's root view. Position 0 is the placeholder,
         * so spinner position i corresponds to Data[i-1]. For example, three destinations give
         * four items.
         */
        @JvmStatic fun DestinationList(spinner: Spinner) {
            val req = WebRequest()
            req.DataRequest(spinner.rootView.context,"GET", "v2/Data/Destination", null, {res ->
                try {
                    val jo = JSONObject(res)
                    if (jo.getString("RetVal") == "1") {
                        var jArrayData: JSONArray = jo.optJSONArray("Data")
                        val destinations = ArrayList<String>()
                        destinations.add("-- Destination --")
                        for (x in 0 until jArrayData.length()) { destinations.add(jArrayData.getJSONObject(x).getString("Name")) }
                        val spinnerArrayAdapter: ArrayAdapter<String> = ArrayAdapter<String>(spinner.rootView.context, android.R.layout.simple_spinner_dropdown_item, destinations)
                        spinner.setAdapter(spinnerArrayAdapter)
                    }
                } catch (ex: Exception) {
                }
                WebRequest.DataResult()
            })
        }

        /**
         * completed(1) fires whenever parsing throws nothing, even if RetVal is not "1" and the
         * spinner is left untouched. completed(0) fires only on an exception.
         */
        @JvmStatic fun DoorList(spinner: Spinner, completed: (RetVal: Int) -> String) {
            val req = WebRequest()
            req.DataRequest(spinner.rootView.context,"GET", "v2/Data/APIDoor/1/200/0", null, {res ->
                try {
                    val jo = JSONObject(res)
                    if (jo.getString("RetVal") == "1") {
                        var jArrayData: JSONArray = jo.optJSONArray("Data")
                        val doors = ArrayList<String>()
                        doors.add("-- DOOR --")
                        for (x in 0 until jArrayData.length()) {
                            val obj = jArrayData.getJSONObject(x)
                            // Labels join factory and door names, e.g. FactoryName "Plant A" and
                            // Name "Gate 1" become "Plant A - Gate 1".
                            doors.add("${obj.getString("FactoryName")} - ${obj.getString("Name")}")
                        }
                        val spinnerArrayAdapter: ArrayAdapter<String> = ArrayAdapter<String>(spinner.rootView.context, android.R.layout.simple_spinner_dropdown_item, doors)
                        spinner.setAdapter(spinnerArrayAdapter)
                    }
                    completed(1)
                } catch (ex: Exception) {
                    completed(0)
                }
                WebRequest.DataResult()
            })
        }

        /**
         * Looks up one door-opening log entry and reports the result through completed. It passes
         * the first Data row when Data has rows. It passes the whole response object when Data is
         * empty or RetVal is not "1", and null on an exception. Callers must therefore tell a data
         * row from the response envelope.
         */
        @JvmStatic fun DoorOpeningStat(context: Context, DoorOpeningID: Int, completed: (ObjectData: JSONObject?) -> JSONObject) {
            val req = WebRequest()
            // The filter is a JSON object written straight into the path, e.g. DoorOpeningID 42
            // gives .../1/20/{"DoorOpenLogID":42}.
            req.DataRequest(context,"GET", "v2/Data/APIDoorLogStatus/1/20/{\"DoorOpenLogID\":${DoorOpeningID}}", null, {res ->
                try {
                    val jo = JSONObject(res)
                    if (jo.getString("RetVal") == "1") {
                        var jArrayData: JSONArray = jo.optJSONArray("Data")
                        if (jArrayData.length() > 0) {
                            val obj = jArrayData.getJSONObject(0)
                            completed(obj)
                        } else {
                            completed(jo)
                        }
                    } else {
                        completed(jo)
                    }
                } catch (ex: Exception) {
                    completed(null)
                }
                WebRequest.DataResult()
            })
        }

        /**
         * Follows the same contract as DoorList: 1 whenever parsing does not throw, whatever
         * RetVal is, and 0 on an exception.
         */
        @JvmStatic fun FactoryList(spinner: Spinner, completed: (RetVal: Int) -> String) {
            val req = WebRequest()
            req.DataRequest(spinner.rootView.context,"GET", "v2/Data/APIFactory/1/200/0", null, {res ->
                try {
                    val jo = JSONObject(res)
                    if (jo.getString("RetVal") == "1") {
                        var jArrayData: JSONArray = jo.optJSONArray("Data")
                        val factories = ArrayList<String>()
                        factories.add("-- FACTORY --")
                        for (x in 0 until jArrayData.length()) { factories.add(jArrayData.getJSONObject(x).getString("Name")) }
                        val spinnerArrayAdapter: ArrayAdapter<String> = ArrayAdapter<String>(spinner.rootView.context, android.R.layout.simple_spinner_dropdown_item, factories)
                        spinner.setAdapter(spinnerArrayAdapter)
                    }
                    completed(1)
                } catch (ex: Exception) {
                    completed(0)
                }
                WebRequest.DataResult()
            })
        }

        /**
         * Fills the spinner with FactoryState objects instead of strings. ArrayAdapter displays
         * each item through its toString.
         */
        @JvmStatic fun FactoryStateList(spinner: Spinner, completed: (RetVal: Int) -> String, changed: (FactoryState) -> String) {
            val req = WebRequest()
            req.DataRequest(spinner.rootView.context,"GET", "v2/Data/APIFactory/1/200/0", null, {res ->
                try {
                    val jo = JSONObject(res)
                    if (jo.getString("RetVal") == "1") {
                        var jArrayData: JSONArray = jo.optJSONArray("Data")
                        val factories = ArrayList<FactoryState>()
                        var factory: FactoryState = FactoryState()
                        // The placeholder has ID 0, so a handler can treat ID 0 as no factory
                        // chosen.
                        factory.ID = 0; factory.name = "-- FACTORY --"
                        factories.add(factory)
                        for (x in 0 until jArrayData.length()) {
                            val item = jArrayData.getJSONObject(x)
                            factory = FactoryState()
                            factory.ID = item.getInt("ID"); factory.name = item.getString("Name")
                            factories.add(factory)
                        }
                        val spinnerArrayAdapter: ArrayAdapter<FactoryState> = ArrayAdapter<FactoryState>(spinner.rootView.context, android.R.layout.simple_spinner_dropdown_item, factories)
                        spinner.setAdapter(spinnerArrayAdapter)
                    }
                    // completed runs before the selection listener is attached. It is still
                    // reached when RetVal is not "1".
                    completed(1)

                    // The listener replaces any earlier one on this spinner. It reports every
                    // selection, the placeholder included, as the FactoryState at that position.
                    spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) { changed(spinner.selectedItem as FactoryState) }
                        override fun onNothingSelected(p0: AdapterView<*>?) { }
                    }
                } catch (ex: Exception) {
                    completed(0)
                }
                WebRequest.DataResult()
            })
        }

        /**
         * Builds DoorState items and also returns the list to the caller. The list is created
         * outside the try, so completed always gets it. It is empty when RetVal is not "1" or the
         * response fails to parse. It holds the placeholder plus the doors read so far if an
         * exception hits mid-loop. On success it holds the placeholder plus every door, e.g. two
         * doors give three entries with ID 0 first.
         */
        @JvmStatic fun DoorStateList(spinner: Spinner, completed: (doors: List<DoorState>) -> String) {
            val req = WebRequest()
            req.DataRequest(spinner.rootView.context,"GET", "v2/Data/APIDoor/1/1000/0", null, {res ->
                var doors = ArrayList<DoorState>()
                try {
                    val jo = JSONObject(res)
                    if (jo.getString("RetVal") == "1") {
                        var jArrayData: JSONArray = jo.optJSONArray("Data")
                        var item: JSONObject
                        var door = DoorState()
                        // The placeholder gets empty strings and zero IDs, so code reading any
                        // DoorState field finds no null there.
                        door.ID = 0; door.name = "-- DOOR --"; door.IPAddress = ""; door.FactoryID = 0; door.FactoryName = ""
                        doors.add(door)
                        for (x in 0 until jArrayData.length()) {
                            item = jArrayData.getJSONObject(x)
                            door = DoorState()
                            door.ID = item.getInt("ID"); door.name = item.getString("Name"); door.FactoryName = item.getString("FactoryName"); door.IPAddress = item.getString("IPAddress")
                            door.FactoryID = item.getInt("FactoryID")
                            // Only real doors set fullDisplay; the placeholder keeps DoorState's
                            // default value.
                            door.fullDisplay = true
                            doors.add(door)
                        }
                        val spinnerArrayAdapter: ArrayAdapter<DoorState> = ArrayAdapter<DoorState>(spinner.rootView.context, android.R.layout.simple_spinner_dropdown_item, doors)
                        spinner.setAdapter(spinnerArrayAdapter)
                    }
                    completed(doors)
                } catch (ex: Exception) {
                    completed(doors)
                }
                WebRequest.DataResult()
            })
        }

        /**
         * With n ID types from the server, the spinner holds n+2 items: the placeholder first, the
         * server names, then a fixed "Others" entry last.
         */
        @JvmStatic fun IDTypeList(spinner: Spinner) {
            val req = WebRequest()
            req.DataRequest(spinner.rootView.context,"GET", "v2/Data/IDType", null, {res ->
                try {
                    val jo = JSONObject(res)
                    if (jo.getString("RetVal") == "1") {
                        var jArrayData: JSONArray = jo.optJSONArray("Data")
                        val idTypes = ArrayList<String>()
                        idTypes.add("-- ID TYPES --")
                        for (x in 0 until jArrayData.length()) { idTypes.add(jArrayData.getJSONObject(x).getString("Name")) }
                        idTypes.add("Others")
                        val spinnerArrayAdapter: ArrayAdapter<String> = ArrayAdapter<String>(spinner.rootView.context, android.R.layout.simple_spinner_dropdown_item, idTypes)
                        spinner.setAdapter(spinnerArrayAdapter)
                    }
                } catch (ex: Exception) {
                }
                WebRequest.DataResult()
            })
        }

        /**
         * With alwaysReason true, no request is sent. The spinner gets a single fixed entry at
         * once: ID 17, withPurpose 1, with a prompt placeholder. Otherwise a placeholder with ID 0
         * is queued first and the server's reason types are appended after the response arrives.
         */
        @JvmStatic fun ReasonTypeList(spinner: Spinner, alwaysReason: Boolean) {
            val req = WebRequest()
            // The list is built before the request and captured by the callback. That keeps the ID
            // 0 placeholder at position 0 ahead of the server entries.
            val reasonTypes = ArrayList<ReasonTypeState>()

                var reasonType = ReasonTypeState()
                if (alwaysReason) {
                    reasonType.ID = 17; reasonType.name = "Required"; reasonType.withPurpose = 1; reasonType.placeholder = "What's the Reason?"; reasonType.stayInCount = 0
                    reasonTypes.add(reasonType)
                    val spinnerArrayAdapter: ArrayAdapter<ReasonTypeState> = ArrayAdapter<ReasonTypeState>(spinner.rootView.context, android.R.layout.simple_spinner_dropdown_item, reasonTypes)
                    spinner.setAdapter(spinnerArrayAdapter)
                } else {
                    reasonType.ID = 0; reasonType.name = "-- SELECT REASON TYPE --"; reasonType.withPurpose = 0; reasonType.placeholder = ""; reasonType.stayInCount = 0
                    reasonTypes.add(reasonType)
                    Log.e("HI", "Start")
                    req.DataRequest(spinner.rootView.context,"GET", "v2/Data/APIReasonTypes/1/20/{}", null, {res ->
                        try {
                            val jo = JSONObject(res)
                            // Data is read before RetVal is checked. When Data is missing, this
                            // assignment throws and the exception is logged below.
                            var jArrayData: JSONArray = jo.optJSONArray("Data")
                            Log.e("RES", jArrayData.toString())
                            if (jo.getString("RetVal") == "1") {
                                var item: JSONObject
                                for (x in 0 until jArrayData.length()) {
                                    item = jArrayData.getJSONObject(x)
                                    reasonType = ReasonTypeState()
                                    reasonType.ID = item.getInt("ID"); reasonType.name = item.getString("Name"); reasonType.withPurpose = item.getInt("WithPurpose"); reasonType.placeholder = item.getString("Placeholder"); reasonType.stayInCount = item.getInt("StayInCount")
                                    reasonTypes.add(reasonType)
                                }
                                // The adapter is set only when RetVal is "1". Otherwise the
                                // spinner keeps whatever adapter it had, and the placeholder-only
                                // list is never shown.
                                val spinnerArrayAdapter: ArrayAdapter<ReasonTypeState> = ArrayAdapter<ReasonTypeState>(spinner.rootView.context, android.R.layout.simple_spinner_dropdown_item, reasonTypes)
                                spinner.setAdapter(spinnerArrayAdapter)
                            }
                        } catch (ex: Exception) {
                            Log.e("OMG", ex.toString())
                        }
                        WebRequest.DataResult()
                    })
                }
        }
    }
}
