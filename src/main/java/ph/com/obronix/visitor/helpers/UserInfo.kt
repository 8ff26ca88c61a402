package ph.com.obronix.visitor.helpers

import org.json.JSONObject

/**
 * A user row from the server, listed in spinners by its "Name".
 */
class UserInfo {
    /**
     * Starts empty, so toString gives an empty string until a row is assigned.
     */
    var value = JSONObject()

    override fun toString(): String {
        return value.optString("Name")
    }
}
