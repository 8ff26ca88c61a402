/*
 * Shows a login popup over a fragment's root view and posts the entered email and password to
 * "login" through WebRequest. It reports the outcome through completed: 1 for success, 0 for a
 * rejected login, and -1 when handling the response throws. show builds the popup and wires its
 * buttons, and the login button hands off to loginClick for the round trip. isCancelled is shared
 * by the dismiss listener and both paths that close the popup. It starts true, so a dismiss that
 * neither path caused shows a "Login Cancelled" toast.
 */
package ph.com.obronix.visitor.helpers

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.transition.Slide
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar

import org.json.JSONObject

import java.util.HashMap

import ph.com.obronix.visitor.R

class LoginClass {

    /**
     * Assigned only in show, so loginClick must not run before show has been called on this
     * instance.
     */
    lateinit var popupWindow: PopupWindow
    var isCancelled  = true

    fun show(viewFrag: Fragment, root: View, completed :((res: Int) -> String))
    {
        // If the fragment has no activity, the cast of null to a non-null LayoutInflater throws,
        // so the fragment must be attached.
        val layoutInflater: LayoutInflater = viewFrag.activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View = layoutInflater.inflate(R.layout.login_popup, null)
        // The final true makes the window focusable, so its EditText fields can take keyboard
        // input.
        popupWindow = PopupWindow(popupView, ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT, true)

        // If API level 21 or higher then execute the code
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set an elevation value for popup window
            // Call requires API level 21
            popupWindow.elevation = 10.0F
        }

        // If API level 23 or higher then execute the code
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Create a new slide animation for popup window enter transition
            val slideIn = Slide()
            slideIn.slideEdge = Gravity.TOP
            popupWindow.enterTransition = slideIn

            // Slide animation for popup window exit transition
            val slideOut = Slide()
            slideOut.slideEdge = Gravity.RIGHT
            popupWindow.exitTransition = slideOut
        }

        // Get the widgets reference from popup view
        val buttonLogin: Button = popupView.findViewById(R.id.button_login)

        buttonLogin.setOnClickListener {
           loginClick(viewFrag, root, popupView, completed)
        }

        val buttonPopup: Button = popupView.findViewById(R.id.button_popup)

        buttonPopup.setOnClickListener {
            // Clearing the flag before dismiss suppresses the cancel toast for this close.
            isCancelled = false
            popupWindow.dismiss()
        }

        // Set a dismiss listener for popup window
        popupWindow.setOnDismissListener {
            if (isCancelled) {
                Toast.makeText(
                    viewFrag.context,
                    "Login Cancelled",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // Finally, show the popup window on app
        popupWindow.showAtLocation(
            root, // Location to display popup window
            Gravity.TOP, // Exact position of layout to display popup
            0, // X offset
            0 // Y offset
        )

        // Focusability changes on a showing PopupWindow apply only after update(), which is why
        // update() follows.
        popupWindow.isFocusable = true
        popupWindow.update()

    }

    fun loginClick(fragment: Fragment, root: View, popup: View, completed :((res: Int) -> String)) {
        val inputUsername: EditText = popup.findViewById(R.id.login_input_username)
        val inputPass: EditText = popup.findViewById(R.id.login_input_password)
        val buttonLogin: Button = popup.findViewById(R.id.button_login)
        // Disabling the button blocks repeat submissions while the request is pending. Only the
        // failure paths re-enable it; on success it stays disabled until the popup closes.
        buttonLogin.isEnabled = false
        buttonLogin.text = "Logging.."

        val req = WebRequest()
        val paramList = HashMap<String, String>()
        paramList["email"] = inputUsername.text.toString()
        paramList["password"] = inputPass.text.toString()

        // The response body is expected to be JSON with a RetVal string and, on success, a DataID.
        req.DataRequest(root.context, "POST", "login", paramList) { res: String ->
            try {
                val jo = JSONObject(res)
                if (jo.getString("RetVal") == "1") {
                    // If DataID equals the stored loginID, the same account logged in again and
                    // gets the "still login" message. A different DataID gets the success message.
                    if (StateClass.loginID == jo.getString("DataID")) {
                        Snackbar.make(popup, "You're are still login", Snackbar.LENGTH_LONG).setAction("Action", null).show()
                    } else {
                        Snackbar.make(popup, "You login successfully", Snackbar.LENGTH_LONG).setAction("Action", null).show()
                    }
                    StateClass.loginID = jo.getString("DataID")
                    isCancelled = false
                    // The toolbar is shown and the popup dismissed 2000 ms later on the main
                    // thread. completed(1) runs immediately, before that happens.
                    Handler(Looper.getMainLooper()).postDelayed({
                        StateClass.get_toolbar().visibility = View.VISIBLE
                        popupWindow.dismiss()
                    }, 2000)
                    completed.invoke(1)

                } else {
                    // Only the password is cleared; the username stays for another attempt.
                    inputPass.setText("")
                    Snackbar.make(popup, "FAILED TO LOGIN", Snackbar.LENGTH_LONG)
                        .setAction("Action", null)
                        .show()

                    buttonLogin.isEnabled = true
                    buttonLogin.text = "LOGIN"
                    completed.invoke(0)
                }
            } catch (e: Exception) {
                // This path is reached when the body isn't valid JSON, when RetVal or DataID is
                // missing, or when any call above throws.
                Snackbar.make(popup, "CONNECTION FAILED", Snackbar.LENGTH_LONG).setAction("Action", null).show()
                buttonLogin.isEnabled = true
                buttonLogin.text = "LOGIN"
                completed.invoke(-1)
            }
            WebRequest.DataResult()
        }

    }
}
