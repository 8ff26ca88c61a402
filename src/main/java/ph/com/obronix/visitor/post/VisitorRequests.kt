/*
 * Checks a visitor registration form inside a fragment's view, posts it to the server and shows
 * the access code that comes back. VisitorNew stops at the first missing value, shows a Snackbar,
 * focuses or opens that field and returns 0. Otherwise it builds the parameter map, starts the
 * request and returns 1 before any reply arrives. The reply callback parses JSON and, on success,
 * calls resetInputs and then ShowDialog. All three methods look up the same view ids on root, so
 * root must contain that layout.
 */
package ph.com.obronix.visitor.post

import android.app.AlertDialog
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject
import ph.com.obronix.visitor.R
import ph.com.obronix.visitor.helpers.StateClass
import ph.com.obronix.visitor.helpers.UserInfo
import ph.com.obronix.visitor.helpers.WebRequest

class VisitorRequests {
    companion object {
        @JvmStatic
        fun VisitorNew(
            fragment: Fragment,
            root: View,
            factoryid: String
        ): Int {
            // Captured here so the reply callback can restore the button label when the request
            // fails.
            val submitButton = root.findViewById<Button>(R.id.visitor_button_submit)

            //Get Input Elements
            val inputID = root.findViewById<EditText>(R.id.editText)
            val inputIDType = root.findViewById<Spinner>(R.id.spinner_idtype)
            val inputFullName = root.findViewById<EditText>(R.id.editText2)
            val inputReason = root.findViewById<EditText>(R.id.editText3)
            val inputDestination = root.findViewById<Spinner>(R.id.spinner_destination)
            val inputNoter = root.findViewById<Spinner>(R.id.visitor_spinner_noter)
            val inputApprover = root.findViewById<Spinner>(R.id.visitor_spinner_approver)
            // Read before any checks; if it is "Others", it is replaced by the custom name further
            // down.
            var idtypeText = inputIDType.selectedItem.toString()
            val inputIDTypeCustomName = root.findViewById<EditText>(R.id.visitor_idtype_custom_name)
            // The casts require the noter and approver spinners to hold UserInfo items whose JSON
            // has an integer "ID".
            val inputNoterID = (inputNoter.selectedItem as UserInfo).value.getInt("ID")
            val inputApproverID = (inputApprover.selectedItem as UserInfo).value.getInt("ID")

            // An ID of 0 counts as no choice. The approver is checked before the noter, so if both
            // are unset only the approver message appears.
            if (inputApproverID == 0) {
                Snackbar.make(root, "Please select approver", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show()
                // performClick opens the spinner's dropdown so the user can pick straight away.
                inputApprover.performClick()
                return 0
            }

            if (inputNoterID == 0) {
                Snackbar.make(root, "Please select noter.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show()
                inputNoter.performClick()
                return 0
            }

            //Input ID
            var idNumber = inputID.text.toString()
            // Text made only of spaces, such as "   ", trims to "" and is rejected.
            if (idNumber.trim() == "") {
                Snackbar.make(
                    root,
                    "Please input any presented id number",
                    Snackbar.LENGTH_LONG
                )
                    .setAction("Action", null).show()
                inputID.requestFocus()
                return 0
            }

            //ID Type
            if (inputIDType.selectedItemId <= 0) {
                // Any item id of 0 or below, including a negative id when nothing is selected,
                // counts as no choice.
                Snackbar.make(
                    root,
                    "Choose your ID Type presented",
                    Snackbar.LENGTH_LONG
                )
                    .setAction("Action", null).show()
                inputIDType.performClick()
                return 0
            }

            //Full Name
            var fullName = inputFullName.text.toString()
            if (fullName.trim() == "") {
                Snackbar.make(root, "Please fill your name", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show()
                inputFullName.requestFocus()
                return 0
            }

            //Destination
            if (inputDestination.selectedItemId <= 0) {
                Snackbar.make(root, "Choose your Destination", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show()
                inputDestination.performClick()
                return 0
            }

            //Reason
            var reason = inputReason.text.toString()
            if (reason.trim() == "") {
                Snackbar.make(root, "Please fill your reason", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show()
                inputReason.requestFocus()
                return 0
            }

            //Check if ID Type is Other
            if (idtypeText == "Others") {
                // The typed name replaces "Others" as the IDType value sent, and it is trimmed
                // before the emptiness check.
                idtypeText = inputIDTypeCustomName.text.toString().trim()
                if (idtypeText.trim() == "") {
                    Snackbar.make(root, "Please fill the custom ID Type name", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show()
                    inputIDTypeCustomName.requestFocus()
                    return 0
                }
            }

            val req = WebRequest()
            val paramList: HashMap<String, String> = HashMap()
            // Name, ID number and purpose are sent exactly as typed, untrimmed, even though
            // validation trimmed them.
            paramList["FullName"] = inputFullName.text.toString()
            paramList["IDPresented"] = inputID.text.toString()
            paramList["IDType"] = idtypeText
            paramList["Destination"] = inputDestination.selectedItem.toString()
            paramList["Purpose"] = inputReason.text.toString()
            paramList["FactoryID"] = factoryid
            // Comes from the shared StateClass, so it must already hold the logged-in user's ID
            // when this runs.
            paramList["LoginID"] = StateClass.loginID
            paramList["NoterID"] = inputNoterID.toString()
            paramList["ApproverID"] = inputApproverID.toString()

            // The lambda runs once the server answers, after VisitorNew has already returned. The
            // return value therefore only means the request was started.
            req.DataRequest(
                root.context, "POST", "v2/Data/Visit", paramList
            ) { res ->

                val infoText = root.findViewById<TextView>(R.id.textView3)

                try {
                    val jo = JSONObject(res)
                    // RetVal is compared as the string "1"; any other value goes to the else
                    // branch with the server's Message.
                    if (jo.getString("RetVal") == "1") {
                        Snackbar.make(
                            root,
                            "You're access code:" + jo.getString("DataID"),
                            Snackbar.LENGTH_LONG
                        ).setAction(
                            "Action", null
                        ).show()
                        // Clears the form before the dialog appears. Noter, approver and custom ID
                        // name keep their values.
                        resetInputs(root)
                        ShowDialog(
                            fragment,
                            root,
                            jo.getString("DataID"),
                            jo.getString("Message")
                        )
                        // Stays on screen after the reset, so the last issued code remains
                        // visible.
                        infoText.text = "Last Code: " + jo.getString("DataID")
                        infoText.setTextColor(Color.GREEN)
                    } else {
                        Snackbar.make(root, jo.getString("Message"), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show()
                        submitButton.text = "Submit"
                    }
                } catch (e: Exception) {
                    // Reached when the reply is not JSON or lacks RetVal, DataID or Message.
                    Snackbar.make(root, "FAILED TO CREATE ACCESS CODE:2", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show()
                    submitButton.text = "Submit"
                }
                // Runs after every outcome: success, server rejection or parse failure.
                WebRequest.DataResult()
            }
            return 1
        }

        @JvmStatic
        fun resetInputs(root: View) {
            // Used after a successful submit. It sets both spinners back to position 0 and empties
            // the text fields.
            val submitButton = root.findViewById<Button>(R.id.visitor_button_submit)

            //Get Input Elements
            val inputID = root.findViewById<EditText>(R.id.editText)
            val inputIDType = root.findViewById<Spinner>(R.id.spinner_idtype)
            val inputFullName = root.findViewById<EditText>(R.id.editText2)
            val inputReason = root.findViewById<EditText>(R.id.editText3)
            val inputDestination = root.findViewById<Spinner>(R.id.spinner_destination)

            //RESET
            submitButton.text = "Submit"
            inputID.setText("")
            inputIDType.setSelection(0)
            inputFullName.setText("")
            inputReason.setText("")
            inputDestination.setSelection(0)
        }

        @JvmStatic
        fun ShowDialog(fragment: Fragment, root: View, code: String, message: String) {
            // If the fragment has no attached activity, dialog is null and nothing is shown.
            val dialog: AlertDialog? = fragment.activity?.let {
                val builder = AlertDialog.Builder(it)
                builder.setNegativeButton(
                    "CLOSE"
                ) { _, _ ->
                }

                // A custom title view shows the code in large text, using the bundled inconsolata
                // font.
                val txView = TextView(builder.context)
                txView.setText("CODE: " + code)
                txView.setTextSize(35f)
                txView.setTextColor(Color.BLACK)
                txView.setPadding(10, 5, 10, 5)
                val face = ResourcesCompat.getFont(builder.getContext(), R.font.inconsolata)
                txView.setTypeface(face)
                builder.setCustomTitle(txView)
                builder.setMessage("*Use this code in accessing door/s: " + message)
                builder.create()
            }
            dialog?.show()
        }
    }
}
