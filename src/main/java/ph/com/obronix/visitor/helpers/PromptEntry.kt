/*
 * Shows a focusable popup form at the top of a fragment's screen that collects a last name, a
 * reason type from a spinner and, for some reason types, a follow-up text. The spinner's selection
 * decides whether the follow-up field is shown, and submitClick validates the fields in order
 * before passing a JSONObject to the caller's completed callback and dismissing. Dismissal by any
 * route runs the dismiss listener, which calls completed again with an empty JSONObject. show must
 * run before showFollowUp or submitClick, because it sets the lateinit views they use.
 */
package ph.com.obronix.visitor.helpers

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.transition.Slide
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment

import org.json.JSONObject

import ph.com.obronix.visitor.R
import ph.com.obronix.visitor.classes.ReasonTypeState
import ph.com.obronix.visitor.post.ListClass

/**
 * alwaysReason is only passed to ListClass.ReasonTypeList when the spinner is filled.
 */
class PromptEntry(var alwaysReason: Boolean = false) {
    lateinit var popupWindow: PopupWindow
    lateinit var prompt_followup: EditText
    lateinit var prompt_textfollowUp: TextView

    /**
     * Starts true, submitClick sets it to false, and both the cancel button and the dismiss
     * listener set it back to true.
     */
    var isCancelled: Boolean = true

    fun show(viewFrag: Fragment, root: View, completed: (jo: JSONObject) -> String) {

        val inflater: LayoutInflater = viewFrag.activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        //Inflate the view from a predefined XML layout
        val view = inflater.inflate(R.layout.prompt_entry, null)
        // The final true makes the popup focusable, so its EditText fields can take keyboard
        // input.
        popupWindow = PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(10.0F)
        }
        // Slide transitions are only set on API 23 and above: entry from the top edge, exit to the
        // right edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var slideIn = Slide()
            slideIn.setSlideEdge(Gravity.TOP)
            popupWindow.setEnterTransition(slideIn)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var slideOut = Slide()
            slideOut.setSlideEdge(Gravity.RIGHT)
            popupWindow.setExitTransition(slideOut)
        }

        prompt_textfollowUp = view.findViewById(R.id.prompt_text_followup)
        prompt_followup = view.findViewById(R.id.prompt_followup)

        // The follow-up views start hidden until the spinner reports a reason type whose
        // withPurpose is 1.
        showFollowUp(false)

        val submitButton = view.findViewById<Button>(R.id.button_prompt)
        // The int returned by submitClick is ignored here.
        submitButton.setOnClickListener {
                submitClick(viewFrag, root, view, completed)
        }

        val spinner = view.findViewById<Spinner>(R.id.prompt_reasontype_spinner)
        ListClass.ReasonTypeList(spinner, alwaysReason)

        // Performing action on item selection
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                argumentAdapterView: AdapterView<*>?,
                view:View?, position:Int, id:Long) {
                val reasontype = spinner.selectedItem as ReasonTypeState
                // Only withPurpose == 1 shows the follow-up, with the type's placeholder as label
                // and hint. Any other value hides it, and hiding it also drops the follow-up check
                // in submitClick.
                if (reasontype.withPurpose == 1) {
                    showFollowUp(true, reasontype.placeholder)
                } else {
                    showFollowUp(false)
                }
            }
            override fun onNothingSelected(arg0: AdapterView<*>?) {
            }
        }

        val buttonPopup = view.findViewById<Button>(R.id.prompt_cancel)
        buttonPopup.setOnClickListener {
            // dismiss the popup window when touched
            isCancelled = true

            popupWindow.dismiss()
        }

        // Runs on every dismiss, whether from the cancel button or from a successful submit, and
        // passes completed an empty JSONObject.
        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener{
            override fun onDismiss() {
                isCancelled = true
                completed(JSONObject())
            }


        })
        // Anchors to root's window at the top with a 0,0 offset; update applies the focusable flag
        // set after showing.
        popupWindow.showAtLocation(root, Gravity.TOP, 0, 0)
        popupWindow.isFocusable = true
        popupWindow.update()

    }

    fun showFollowUp(isShow: Boolean, placeholder: String = "") {
        if (!isShow) {
            prompt_textfollowUp.visibility = View.GONE
            prompt_followup.visibility = View.GONE
        } else {
            prompt_textfollowUp.visibility = View.VISIBLE
            prompt_followup.visibility = View.VISIBLE


            // A blank or whitespace-only placeholder, including the default "", falls back to the
            // fixed label and hint texts. For example, "  " trims to "" and gives "Follow up:".
            if (placeholder.trim() != "") {
                prompt_textfollowUp.text = placeholder
                prompt_followup.hint = placeholder
            } else {
                prompt_textfollowUp.text = "Follow up:"
                prompt_followup.hint = "Reason Details.."
            }
        }
    }

    /**
     * Checks run in this order: last name, reason ID, follow-up. The first failure shows its
     * message, returns 0 and leaves the popup open without calling completed. Every path returns
     * 0, so the result carries no outcome.
     */
    fun submitClick(fragment: Fragment, root: View, popup: View, completed: (jo: JSONObject) -> String): Int {
        this.isCancelled = false

        val inputLastName = popup.findViewById<EditText>(R.id.prompt_lastname)
        val inputFollowup = popup.findViewById<EditText>(R.id.prompt_followup)
        val inputReasonType = popup.findViewById<Spinner>(R.id.prompt_reasontype_spinner)

        var jo = JSONObject()
        val reasonType = (inputReasonType.selectedItem as ReasonTypeState)

        jo.put("EmployeeLastName", inputLastName.text)
        jo.put("EntryReason", inputFollowup.text)


        var lastName = inputLastName.text.toString()

        // A last name of "   " trims to "" and stops here before the reason type is checked.
        if (lastName.trim() == "") {

            displayError(popup, "Please put your last name.")

            return 0
        }

        if (reasonType.ID ==0) {
            Log.e("Required", "Selection Type is required")
            displayError(popup, "Please select a reason.")
           return 0
        }

        jo.put("EntryReasonTypeID", reasonType.ID)

        // Reason details are only required while the follow-up field is shown
        if (inputFollowup.visibility == View.VISIBLE) {
            var followup = inputFollowup.text.toString()
            if (followup.trim() == "") {
                displayError(popup, "Follow up reason is required.")
                return 0
            }
        }

        // jo now holds EmployeeLastName, EntryReason and EntryReasonTypeID; EntryReason is
        // included even when the follow-up field is hidden.
        completed(jo)

        popupWindow.dismiss()

        return 0
    }

    /**
     * Reuses the same info TextView for each message, so a newer error replaces the earlier one.
     */
    fun displayError(popup: View, text: String) {
        val view = popup.findViewById<TextView>(R.id.prompt_info_text)
        view.visibility = View.VISIBLE
        view.setTextColor(Color.RED)

        view.text = text
    }
}
