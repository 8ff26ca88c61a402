package ph.com.obronix.visitor.post

import org.json.JSONObject
import ph.com.obronix.visitor.helpers.StateClass
import ph.com.obronix.visitor.helpers.WebRequest

class Door {
    companion object {
        /**
         * Sends a code entered at this device's door, IN (1) or OUT (2). A non-numeric code is an
         * employee's, with the last name, reason type and follow-up from PromptEntry. Hands
         * completed the reply (RetVal, DataID = the door opening log ID, Message), or null when it
         * cannot be read.
         */
        @JvmStatic fun SendCode(code: String, doorID: Int, deviceID: Int, inOut: Int, completed: (result: JSONObject?) -> String,
                                lastName: String = "", reasonTypeID: Int = 0, followup: String = "") {
            // All seven fields are always sent. For a visitor code the defaults go as LastName "",
            // ReasonTypeID "0" and FollowupReason "".
            val paramList = HashMap<String, String>()
            paramList["Code"] = code
            paramList["DoorID"] = doorID.toString()
            paramList["DeviceID"] = deviceID.toString()
            paramList["InOut"] = inOut.toString()
            paramList["LastName"] = lastName
            paramList["ReasonTypeID"] = reasonTypeID.toString()
            paramList["FollowupReason"] = followup
            WebRequest().DataRequest(StateClass.get_root(), "POST", "v2/Data/APIDoorCode", paramList) { res ->
                completed(try { JSONObject(res) } catch (e: Exception) { null })
                WebRequest.DataResult()
            }
        }
    }
}
