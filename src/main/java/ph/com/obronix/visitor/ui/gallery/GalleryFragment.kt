/*
 * Runs a door-control screen. On creation it fetches the current device's details, which fill the
 * door title, device name and the ID fields, and hide the IN or OUT button. Pressing IN or OUT
 * runs SendCode, which disables both buttons, checks the entered code and, for non-numeric entry
 * codes, first collects entry details through PromptEntry before handing off to DoorSendCode.
 * DoorSendCode posts the code with DoorID and DeviceID, which stay 0 until loadDeviceInfo's
 * callback fills them. On success DoorAttempts reports the door state and clears the input after
 * 15 seconds.
 */
package ph.com.obronix.visitor.ui.gallery

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import org.json.JSONObject
import ph.com.obronix.visitor.R
import ph.com.obronix.visitor.helpers.LoginClass
import ph.com.obronix.visitor.helpers.PromptEntry
import ph.com.obronix.visitor.helpers.SavedSettings
import ph.com.obronix.visitor.helpers.StateClass
import ph.com.obronix.visitor.post.Device
import ph.com.obronix.visitor.post.Door
import ph.com.obronix.visitor.post.ListClass

class GalleryFragment : Fragment() {
    /**
     * Set by loadDeviceInfo from the device response; the defaults hold until that callback runs.
     */
    var DoorIPAddress: String=""
    var DoorID: Int=0
    var DeviceID: Int=0
    /**
     * Reset to 0 at the start of every SendCode call.
     */
    var attempt: Int=0
    /**
     * A count above 0 makes SendCode pass true to PromptEntry.
     */
    var ApproversCount: Int=0

    private lateinit var galleryViewModel: GalleryViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // ViewModelProviders.of(this) scopes the view model to this fragment.
        galleryViewModel =
                ViewModelProviders.of(this).get(GalleryViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_gallery, container, false)
        val textView: TextView = root.findViewById(R.id.text_gallery)

        galleryViewModel.text.observe(this, object : Observer<String> {
            override fun onChanged(it: String) {
            }
        })
        val setButton: Button =  root.findViewById(R.id.door_button_set)
        setButton.setOnClickListener {

            loginView(root)
        }
        // The set button only stays visible while loginID is exactly "0".
        if(StateClass.loginID != "0") setButton.visibility= View.GONE
        val buttonIn: Button =  root.findViewById(R.id.door_button_in)
        val buttonOut: Button =  root.findViewById(R.id.door_button_out)

        // Both buttons share SendCode: InOut 1 means in, 2 means out.
        buttonIn.setOnClickListener {
            Log.e("Button", "Clicked")
            SendCode(root, buttonIn,1)
        }
        buttonOut.setOnClickListener {
            SendCode(root, buttonOut,2)
        }
        // The device request runs after the listeners are set, so its response can still hide
        // either button.
        loadDeviceInfo(root)

        return root
    }
    fun promptView(root: View){
    }


    fun loginView(root: View){
        var login= LoginClass()

        login.show(
            this,
            root){""}
    }
    /**
     * Reads the device ID from SavedSettings and requests its info. A null result leaves the text
     * views, the ID fields and the buttons unchanged. getString and getInt throw JSONException if
     * a key is missing.
     */
    fun loadDeviceInfo(root: View){
        val deviceid: Int = SavedSettings.GetCurrentDevice()
        val buttonIn: Button =  root.findViewById(R.id.door_button_in)
        val buttonOut: Button =  root.findViewById(R.id.door_button_out)
        Device.GetDeviceInfo(deviceid) { result ->
            Log.e("RESULT", result.toString())
            if (result != null) {
                var doorname: TextView = root.findViewById(R.id.door_title_name)
                doorname.text=result.getString("DoorName")
                var devicename: TextView = root.findViewById(R.id.door_device_name)
                devicename.text="Device Name: "+result.getString("Name")
                // DoorID and DeviceID are sent with every code by DoorSendCode.
                DoorID=result.getInt("DoorID")
                DeviceID=result.getInt("ID")
                DoorIPAddress=result.getString("DoorIPAddress")
                ApproversCount=result.getInt("ApproversCount")
                // InOut: 1 = entry only, 2 = exit only, 3 = neither
                if(result.getInt("InOut")==1) buttonOut.visibility= View.GONE
                else if(result.getInt("InOut")==2) buttonIn.visibility= View.GONE
                else if(result.getInt("InOut")==3){   buttonOut.visibility= View.GONE
                    // Any InOut value other than 1, 2 or 3 leaves both buttons visible.
                    buttonIn.visibility= View.GONE
                }


            }

            // An empty JSONObject is the callback's return value.
            JSONObject()

        }


    }

    /**
     * With window service set to 1, it waits 8000 ms and then asks DoorOpeningStat for this log
     * entry's state. IsOpen "1" shows green open, "0" shows red failure, and anything else shows a
     * gray delay notice. Otherwise it reports the door as open at once.
     */
    fun DoorAttempts(root: View, textinfo: TextView, DoorOpenLogID: Int, codeInput: TextView, prevResult: String){

        if(SavedSettings.GetIsWindowService() == 1) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                ListClass.DoorOpeningStat(
                    root.context,
                    DoorOpenLogID
                ) { resultStat ->
                    var isOpen = ""
                    // A null status leaves isOpen as "", which falls through to the delay notice.
                    resultStat?.also {
                        isOpen = resultStat.getString("IsOpen")
                    }


                    if (isOpen == "1") {
                        textinfo.text = "**** THE DOOR IS NOW OPEN"
                        textinfo.setTextColor(Color.GREEN)


                    }else if(isOpen == "0") {
                        textinfo.text = "The door cannot be opened."
                        textinfo.setTextColor(Color.RED)

                    }else {
                        textinfo.text = "** Door opening delayed. Please retry if not opened in 10 sec."
                        textinfo.setTextColor(Color.DKGRAY)

                    }

                    JSONObject()
                }
            }, 8000)

        }else
        {
            textinfo.text = "**** THE DOOR IS NOW OPEN"
            textinfo.setTextColor(Color.GREEN)
        }


        // This runs in both modes. In window-service mode the status appears after about 8 s and
        // is hidden at 15 s, so it shows for roughly 7 s, less if the status call is slow.
        val handler1 = Handler(Looper.getMainLooper())
        handler1.postDelayed({

            codeInput.setText("")
            textinfo.visibility= View.GONE
        }, 15000)
    }
    /**
     * Returns 0 on every path; the result only starts the request.
     */
    fun SendCode(root: View, button: Button, InOut: Int): Int {
        attempt=0
        var LastName:String = ""
        val buttonIn: Button =  root.findViewById(R.id.door_button_in)
        val buttonOut: Button =  root.findViewById(R.id.door_button_out)

        val textinfo: TextView =  root.findViewById(R.id.door_text_info)
        buttonIn.isEnabled=false
        buttonOut.isEnabled=false

        // The button's label must match its direction ("IN" for 1, "OUT" for 2). If it doesn't,
        // both buttons are re-enabled and nothing is sent. DoorSendCode restores the label after
        // each reply.
        if(button.text.toString() != "IN" && InOut == 1) {
            buttonIn.isEnabled=true
            buttonOut.isEnabled=true
            return 0

        }else if(button.text.toString() != "OUT" && InOut ==2) {
            buttonIn.isEnabled=true
            buttonOut.isEnabled=true
            return 0

        }
        // The code field is read from StateClass._root, not from this fragment's root.
        val codeInput: EditText = StateClass._root.findViewById(R.id.door_input_code)
        val code: String = codeInput.text.toString().trim()
        // A blank code after trimming re-enables the buttons and sends nothing.
        if(code == "") {
            buttonIn.isEnabled=true
            buttonOut.isEnabled=true
            return 0
        }

        // Non-numeric entry codes need the entry log prompt before sending
        if( !code[0].isDigit() && InOut ==1){

            var prompt= PromptEntry(ApproversCount>0)
            prompt.show(
                this,
                root
            )
            { result ->
                if (prompt.isCancelled==false)
                {
                    val LastName=result.getString("EmployeeLastName")
                    val reason=result.getString("EntryReason")
                    val reasonTypeID=result.getInt("EntryReasonTypeID")
                    Log.e("TEST",LastName+"-"+reason+"-"+reasonTypeID)
                    DoorSendCode(root, code, InOut, textinfo, codeInput, button, buttonIn, buttonOut,LastName,reasonTypeID,reason)
                }
                buttonIn.isEnabled=true
                buttonOut.isEnabled=true
                ""
            }
            // Returns before the prompt is answered, so both buttons stay disabled until its
            // callback runs.
            return 0
        }
        else{
            // A non-numeric exit code (InOut 2) skips the prompt and is sent with LastName
            // "Dummy". Numeric codes are sent with an empty LastName.
            if( !code[0].isDigit()) {
                 LastName="Dummy"
            }


        }
        DoorSendCode(root, code, InOut, textinfo, codeInput, button, buttonIn, buttonOut, LastName)
        return 0
    }


    /**
     * The reason fields default to 0 and "" when no entry prompt was shown.
     */
    fun DoorSendCode(root: View, code: String, InOut: Int, textinfo: TextView, codeInput: EditText, button: Button, buttonIn: Button, buttonOut: Button, LastName: String = "", ReasonTypeID: Int=0, FollowupReason: String="") {
        // Without window service, the waiting message appears before the request. With it, the
        // message appears only after a RetVal of 1.
        if(SavedSettings.GetIsWindowService() == 0) {
            textinfo.visibility= View.VISIBLE
            textinfo.text = "*** Door is opening.. Please wait.."
            textinfo.setTextColor(Color.BLUE)
        }
        Door.SendCode(code, DoorID, DeviceID, InOut, { result ->
            buttonIn.isEnabled=true
            buttonOut.isEnabled=true
            textinfo.visibility= View.VISIBLE
            if (result != null) {
                Log.e("Sencode Output1", result.toString())
                // RetVal 1 means accepted, and DataID is the log ID to poll. RetVal 0 shows the
                // server's Message. Any other value shows the generic invalid-code text.
                if (result.getInt("RetVal") == 1) {
                    val DoorOpenLogID = result.getInt("DataID")
                    if(SavedSettings.GetIsWindowService()==1) {
                        textinfo.text = "*** Door is opening.. Please wait within 5 seconds.."
                        textinfo.setTextColor(Color.BLUE)
                    }

                    DoorAttempts( root, textinfo, DoorOpenLogID, codeInput, result.toString())

                } else {
                    if (result.getInt("RetVal") == 0) {
                        textinfo.text = result.getString("Message").toString()

                    } else {
                        textinfo.text = "*** Sorry, your CODE is not valid. Please try again."
                    }
                    textinfo.setTextColor(Color.RED)
                }

                // Puts back the label that the guard in SendCode checks.
                button.text= if(InOut == 1)"IN"else "OUT"

            } else {
                // A null result means the request got no usable reply.
                textinfo.text = "Connection Failed to respond Error."
                textinfo.setTextColor(Color.RED)
            }
            ""
        }, LastName, ReasonTypeID, FollowupReason)
    }

}
