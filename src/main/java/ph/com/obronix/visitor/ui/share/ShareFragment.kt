/*
 * Lets the user pick a factory and one of its doors, then asks the server to open that door and
 * reports progress in a text view. LoadSpinners fills both spinners through ListClass and rebuilds
 * the door adapter from the loaded doors each time the factory callback runs. ButtonClick posts
 * the open request through WebRequest. When SavedSettings.GetIsWindowService() is 0, the reply is
 * final; otherwise it carries a reference ID, and the status is checked once after a delay.
 * buttonClickFlag is shared by clicks and callbacks, so a new request is refused while one is
 * still running.
 */
package ph.com.obronix.visitor.ui.share

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject
import ph.com.obronix.visitor.R
import ph.com.obronix.visitor.classes.DoorState
import ph.com.obronix.visitor.classes.FactoryState
import ph.com.obronix.visitor.helpers.SavedSettings
import ph.com.obronix.visitor.helpers.StateClass
import ph.com.obronix.visitor.helpers.WebRequest
import ph.com.obronix.visitor.post.ListClass

class ShareFragment : Fragment() {

    private lateinit var shareViewModel: ShareViewModel
    /**
     * True while a request is running. Each branch that finishes a request sets it back to false:
     * no door selected, a mode-0 reply, a server denial, the delayed status check, or a failed
     * parse.
     */
    var buttonClickFlag: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        shareViewModel =
            ViewModelProviders.of(this).get(ShareViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_share, container, false)
        val textView: TextView = root.findViewById(R.id.text_share)
        // The observer is empty, so the view model's text never reaches this screen.
        shareViewModel.text.observe(this, Observer {
        })
        LoadSpinners(root)
        val button: Button = root.findViewById(R.id.door_access_button_opendoor)
        button.setOnClickListener {
            ButtonClick(root,button)
        }
        return root
    }
    fun ButtonClick(root: View,button: Button){
        if (buttonClickFlag){
            Snackbar.make(root,"Please wait to retry.",Snackbar.LENGTH_LONG).show()
            return
        }
        // Set before validation; the no-door early return below clears it again.
        buttonClickFlag = true
        val text_info: TextView = root.findViewById(R.id.door_access_text_info)

        val spinner_doorlist: Spinner = root.findViewById(R.id.door_access_spinner_doorlist)
        val selectedDoor = spinner_doorlist.selectedItem as DoorState?
        // ID 0 is the placeholder entry, which the door filter always keeps; a list not loaded yet
        // has no entry at all.
        if (selectedDoor == null || selectedDoor.ID == 0){
            text_info.text = "Please select a door to open"
            spinner_doorlist.findFocus()
            text_info.setTextColor(Color.RED)
            buttonClickFlag = false
            return
        }
        val req = WebRequest()
        // The server receives the door's IP address, the door ID as text, and the logged-in user's
        // ID from StateClass.
        var param = HashMap<String,String>()
        param.put("IPAddress",selectedDoor.IPAddress)
        param.put("RequestedByID", StateClass.loginID)
        param.put("DoorID",selectedDoor.ID.toString())
        var serverDoorUrl = "v2/Data/APIDoorOpenUserRequest"
        // In mode 0 the progress text appears before the request is sent; in the other mode it
        // appears only after the server returns a reference.
        if (SavedSettings.GetIsWindowService() == 0){
            serverDoorUrl = "OpenDoor3UserRequest"
            text_info.setTextColor(Color.BLUE)
            text_info.text = "**Opening the door " + selectedDoor.toString() + " ( " +  selectedDoor.IPAddress + " ).."
        }
        req.DataRequest(root.context,"POST",serverDoorUrl,param){
            try {
                // A malformed reply or a missing RetVal, Message or DataID key throws, and the
                // catch below reports the failure and clears the flag.
                val jobject = JSONObject(it)
                if (SavedSettings.GetIsWindowService() == 0){
                    if (jobject.getString("RetVal") == "1"){
                        text_info.text = "**** THE DOOR IS NOW OPEN"
                        text_info.setTextColor(Color.GREEN)
                    }else{
                        text_info.text = jobject.getString("Message")
                        text_info.setTextColor(Color.RED)
                    }
                    buttonClickFlag = false
                }else{
                    if (jobject.getString("RetVal") == "1"){
                        text_info.setTextColor(Color.BLUE)
                        // DataID is passed to DoorOpeningStat later to ask how this request turned
                        // out.
                        val ResultID = jobject.getInt("DataID")
                        text_info.text = "Reference: " + ResultID   + "\n **Opening the door " + selectedDoor.toString() + " ( " +  selectedDoor.IPAddress + " ) within 5 seconds."
                        // Check the door status once the server has had time to open it
                        val handler = Handler(Looper.getMainLooper())
                        // Runs once on the main thread after 7000 ms; nothing here checks the
                        // status again after that.
                        handler.postDelayed({
                            ListClass.DoorOpeningStat(root.context,ResultID){
                                // A null result fails this test, and the elvis below then shows
                                // the fallback message.
                                if (it?.getString("IsOpen") == "1"){
                                    text_info.text = "**** THE DOOR IS NOW OPEN"
                                    text_info.setTextColor(Color.GREEN)
                                }else{
                                    text_info.text = it?.getString("FailedLogs") ?: "Door delayed opening. Please retry."
                                    // A JSON null FailedLogs comes back from org.json as the text
                                    // "null", and this check replaces it with the fallback.
                                    if (text_info.text == "null"){
                                        text_info.text = "Door delayed opening. Please retry."
                                    }
                                    text_info.setTextColor(Color.RED)
                                }
                                buttonClickFlag = false
                                JSONObject()
                            }
                        }, 7000)
                    }else{
                        text_info.text = "Server denies."
                        text_info.setTextColor(Color.RED)
                        buttonClickFlag = false
                    }
                }

            }catch(e:Exception) {
                text_info.text = "Connection Failed to respond Error."
                text_info.setTextColor(Color.RED)
                buttonClickFlag = false
            }

            // Reached after every branch, including the catch, so the callback always yields an
            // empty DataResult.
            WebRequest.DataResult()
        }

    }

    /**
     * doorList starts empty and is replaced only when DoorStateList's callback fires; the factory
     * callback filters whatever doorList holds at that moment.
     */
    fun LoadSpinners(root: View){
        var doorList: List<DoorState> = ArrayList()
        val spinner_doorlist: Spinner = root.findViewById(R.id.door_access_spinner_doorlist)
        val spinner_factorylist: Spinner = root.findViewById(R.id.door_access_spinner_factorylist)
        ListClass.FactoryStateList(spinner_factorylist, {
            Log.d("Factory", "the result is: " + it)
            String()
        }, { factoryItem: FactoryState ->
            Log.d("Factory", "the result is: " + factoryItem)
            // A door with ID 0 is always kept. Factory ID 0 keeps every door and sets fullDisplay
            // to true. Any other factory keeps only doors whose FactoryID matches, with
            // fullDisplay set to false. For example, factory 3 over doors 0, A (factory 3) and B
            // (factory 5) leaves 0 and A. fullDisplay is written on the shared DoorState objects,
            // so the change lasts into later filters.
            val adapter = ArrayAdapter(spinner_doorlist.rootView.context,android.R.layout.simple_spinner_dropdown_item, doorList.filter {
                if (it.ID == 0){
                    true
                }else{
                    if (factoryItem.ID == 0){
                        it.fullDisplay = true
                        true
                    }else{
                        if (factoryItem.ID == it.FactoryID){
                            it.fullDisplay = false
                            true
                        }else false
                    }
                }

            })
            spinner_doorlist.adapter = adapter
            String()
        })
        ListClass.DoorStateList(spinner_doorlist){
            doorList = it
            String()
        }

    }

}
