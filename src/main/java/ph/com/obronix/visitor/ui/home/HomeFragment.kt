/*
 * Builds the visitor entry screen: it inflates the form, wires the ID-type spinner, the ID lookup
 * triggers and the submit button, and gates submitting on a login ID and a saved device. With no
 * login, a login dialog opens after two seconds. A successful login, or an existing one, runs
 * loginSetup, which fetches the device's factory and then fills the approver, noter and
 * destination spinners for that factory. Looking up an entered ID fills the full name from an
 * employee record. FactoryID is shared state: it stays "0" until the device lookup sets it, and
 * both the list filters and the submit call read it.
 */
package ph.com.obronix.visitor.ui.home

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import java.net.URLEncoder

import org.json.JSONArray
import org.json.JSONObject

import ph.com.obronix.visitor.R
import ph.com.obronix.visitor.helpers.LoginClass
import ph.com.obronix.visitor.helpers.SavedSettings
import ph.com.obronix.visitor.helpers.StateClass
import ph.com.obronix.visitor.helpers.UserInfo
import ph.com.obronix.visitor.helpers.WebRequest
import ph.com.obronix.visitor.post.Device
import ph.com.obronix.visitor.post.ListClass
import ph.com.obronix.visitor.post.VisitorRequests

class HomeFragment : Fragment() {

    private lateinit var homeViewModel: HomeViewModel
    /**
     * Factory of the current device, kept as text and spliced unquoted into the JSON search
     * filters, so it must hold numeric text for those filters to stay valid JSON.
     */
    var FactoryID = "0"

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_home, container, false)
        val textView: TextView = root.findViewById(R.id.text_home)
        val spinner: Spinner = root.findViewById(R.id.spinner_idtype)
        val customName: EditText? = root.findViewById(R.id.visitor_idtype_custom_name)

        ListClass.IDTypeList(spinner)

        // The custom ID type field is only shown when "Others" is picked
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Matches on the displayed text of the selected item, so this depends on the exact
                // "Others" label; customName is asserted non-null and would throw if the layout
                // lacked that field.
                val selectedItem = spinner.selectedItem.toString()
                if(selectedItem == "Others")
                {
                    customName!!.visibility = View.VISIBLE
                }
                else{
                    customName!!.visibility = View.GONE
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        val infoText: TextView? = root.findViewById(R.id.textView3)
        val inputID = root.findViewById<EditText>(R.id.editText)
        val findButton: Button? = root.findViewById(R.id.button2)

        val submitButton: Button? = root.findViewById(R.id.visitor_button_submit)
        val settingsButton: Button? = root.findViewById(R.id.button3)
        val deviceID = SavedSettings.GetCurrentDevice()
        findButton!!.setOnClickListener({
            IdTypeRequest(root)
        })

        // Submitting needs both a saved device with an id above zero and a login other than "0";
        // loginSetup evaluates this again after a later login.
        submitButton!!.setEnabled(deviceID>0 && StateClass.loginID != "0")
        settingsButton!!.setOnClickListener({
            loginView(root)
        })

        // With no login, the warning is shown and the login dialog opens two seconds later on the
        // main thread; otherwise setup runs at once.
        if(StateClass.loginID.trim()=="0"){
            infoText!!.text = "Login required to add visitor."
            infoText.setTextColor(Color.RED)
            Handler(Looper.getMainLooper())
                .postDelayed(
                    {
                        loginView(root)
                    }, 2000)
        }
        else{
            loginSetup(root)
        }

        submitButton.setOnClickListener({
            var button = requireView().findViewById<Button>(R.id.visitor_button_submit)
            // The button text doubles as an in-flight flag: while it reads "Submitting", further
            // taps do nothing.
            if (button.text != "Submitting")
            {
                requireView().findViewById<Button>(R.id.visitor_button_submit).text = "Submitting"
                var sub = VisitorRequests.VisitorNew(this, root, FactoryID)
                // The text is put back to "Submit" only when VisitorNew returns 0; any other
                // result leaves "Submitting" in place here.
                if(sub == 0)
                {
                    requireView().findViewById<Button>(R.id.visitor_button_submit).text = "Submit"
                }
            }
        })
        // Once logged in, the settings button that opens the login dialog is hidden.
        if(StateClass.loginID != "0"){
            settingsButton.visibility = View.GONE
        }

        // Losing focus on the ID field runs the same employee lookup as the find button and the
        // Enter key.
        inputID.setOnFocusChangeListener(View.OnFocusChangeListener { v, hasFocus ->
            if(!hasFocus){
                IdTypeRequest(root)
            }
        })

        // Only the key-down of Enter is handled and consumed by returning true; every other key
        // returns false so the EditText still processes it.
        inputID.setOnKeyListener(View.OnKeyListener{ v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
            {
                IdTypeRequest(root)
                return@OnKeyListener true

            }
            false
        })
        return root
    }

    fun loginView(root: View){
        var login = LoginClass()
        login.show(this, root, fun(result: Int): String {
            // Only a result of 1 leads to loginSetup; any other result leaves the screen as it is.
            if(result==1){
                loginSetup(root)
            }
            return ""
        })
    }

    fun approverList(root: View){
        // Requests admin users flagged CanOBApprove in the current factory, so it gives useful
        // results only after FactoryID has been set.
        ListClass.CommonSearch(root.context, "v2/Data/AdminUser/1/200/{\"CanOBApprove\":1,\"FactoryID\":"+ FactoryID+"}",
            fun (result: JSONArray): JSONArray {
                val list = arrayListOf<Any>()
                // A placeholder with ID 0 heads the list, so position 0 means no approver is
                // chosen; ArrayAdapter shows each item through its toString.
                val placeholder = UserInfo()
                placeholder.value.put("ID", 0)
                placeholder.value.put("Name","-- APPROVER --")
                list.add(placeholder)
                for(i in 0 until result.length()){
                    var user = UserInfo()
                    val eachdata = result.getJSONObject(i)
                    user.value = eachdata
                    list.add(user)
                }
                var spinnerApprover : Spinner? = root.findViewById(R.id.visitor_spinner_approver)
                val arrayAdapter = ArrayAdapter(spinnerApprover!!.rootView.context, android.R.layout.simple_spinner_dropdown_item, list)
                spinnerApprover.adapter = arrayAdapter
                // The spinner is filled as a side effect, and the returned array is always empty.
                return JSONArray()
            }
        )
    }

    fun noterList(root: View){
        // Same flow as approverList, but it filters on CanOBNote and fills the noter spinner.
        ListClass.CommonSearch(root.context, "v2/Data/AdminUser/1/200/{\"CanOBNote\":1,\"FactoryID\":"+ FactoryID+"}",
            fun (result: JSONArray): JSONArray {
                val list = arrayListOf<Any>()
                val placeholder = UserInfo()
                placeholder.value.put("ID", 0)
                placeholder.value.put("Name","-- NOTER --")
                list.add(placeholder)
                var spinnerNoter : Spinner? = root.findViewById(R.id.visitor_spinner_noter)
                for(i in 0 until result.length()){
                    var user = UserInfo()
                    val eachdata = result.getJSONObject(i)
                    user.value = eachdata
                    list.add(user)
                }
                val arrayAdapter = ArrayAdapter(spinnerNoter!!.rootView.context, android.R.layout.simple_spinner_dropdown_item, list)
                spinnerNoter.adapter = arrayAdapter
                return JSONArray()
            }
        )
    }

    fun IdTypeRequest(root: View){
        val inputID = root.findViewById<EditText>(R.id.editText)
        val fullName = root.findViewById<EditText>(R.id.editText2)
        val idtype = root.findViewById<Spinner>(R.id.spinner_idtype)

        val req = WebRequest()
        // The entered ID is URL-encoded so that spaces or symbols stay inside the query value; for
        // example, "A 1" is sent as "A+1".
        val idstring = URLEncoder.encode(inputID.text.toString(), "utf-8")
        req.DataRequest(root.context, "GET", "employee?id="+idstring, null, fun(res: String): WebRequest.DataResult {
            try{
                var jo = JSONObject(res)
                // RetVal "1" marks a match: the name is joined from first, middle and last names
                // with single spaces, and the ID type moves to position 1.
                if(jo.getString("RetVal") == "1"){
                    val dataID = jo.getJSONObject("DataID")
                    var full = dataID.getString("FirstName")+" "+dataID.getString("MiddleName")+" "+dataID.getString("LastName")
                    fullName.setText(full, TextView.BufferType.EDITABLE)
                    idtype.setSelection(1)
                }
                else{
                    // A non-matching reply and any parse failure, including a missing key, both
                    // clear the name field.
                    fullName.setText("")
                }
            }
            catch (e: Exception){
                fullName.setText("")
            }
            return WebRequest.DataResult()
        })
    }

    fun loginSetup(root: View){
        val submitButton: Button? = root.findViewById(R.id.visitor_button_submit)
        // The device id is read from settings again instead of being passed in, so a device saved
        // after onCreateView is taken into account.
        var deviceID = SavedSettings.GetCurrentDevice()
        submitButton!!.setEnabled(StateClass.loginID != "0" && deviceID>0)
        var infoText: TextView? = root.findViewById(R.id.textView3)
        if(SavedSettings.GetCurrentDevice()>0){
            Device.GetDeviceInfo(SavedSettings.GetCurrentDevice(),
                fun(result: JSONObject?): JSONObject {
                    if(result!=null){
                        // FactoryID is assigned before any list is requested, because each list
                        // filter embeds it.
                        FactoryID = result.getString("DeviceFactoryID")
                        approverList(root)
                        noterList(root)
                        // Destinations come back as objects, and only their Name strings go to the
                        // spinner after a "-- DESTINATION --" first entry.
                        ListClass.CommonSearch(root.context, "v2/Data/Destination/1/20/{\"FactoryID\":"+ FactoryID+"}",
                            fun (searchresult: JSONArray): JSONArray {
                                val list = arrayListOf<Any>()
                                list.add("-- DESTINATION --")
                                for(i in 0 until searchresult.length()){
                                    val eachdata = searchresult.getJSONObject(i)
                                    val name = eachdata.getString("Name")
                                    list.add(name)
                                }
                                var spinnerDestination : Spinner? = root.findViewById(R.id.spinner_destination)
                                val arrayAdapter = ArrayAdapter(spinnerDestination!!.rootView.context, android.R.layout.simple_spinner_dropdown_item, list)
                                spinnerDestination.adapter = arrayAdapter
                                // Seeing this note is the sign that the device lookup and the
                                // destination list both finished.
                                infoText!!.text = "*Please, take note of your entry code before you proceed. Thank you."
                                infoText!!.setTextColor(Color.BLACK)
                                return JSONArray()
                            }
                        )
                    }
                    else{
                        // A null device result is shown as an error, and the spinners keep
                        // whatever they held before.
                        infoText!!.text = "DOOR/ENTRANCE GOT AN ERROR"
                        infoText!!.setTextColor(Color.RED)
                    }
                    return JSONObject()
                }
            )
        }
        else{
            // Without a saved device, the destination spinner is filled by
            // ListClass.DestinationList and the user is told that door settings are needed.
            val view: Spinner? = root.findViewById(R.id.spinner_destination)
            ListClass.DestinationList(view!!)
            infoText!!.text = "It requires Door/Entrance Settings."
            infoText.setTextColor(Color.RED)
        }
    }
}
