/*
 * Device settings screen. The save button hands the fragment and its view to Device.AddDevice. The
 * switch shows the stored window-service flag and saves 1 or 0 when toggled. Spinners offer IN/OUT
 * direction, doors and factories. The door-list callback runs GetSetDevice, which loads the
 * current device, fills the name, direction and door, stores factoryName, then calls
 * GetSetFactory. The factory-list callback also calls GetSetFactory, so the factory gets selected
 * whichever callback runs last.
 */
package ph.com.obronix.visitor.ui.tools

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import org.json.JSONObject

import ph.com.obronix.visitor.R
import ph.com.obronix.visitor.helpers.SavedSettings
import ph.com.obronix.visitor.post.Device
import ph.com.obronix.visitor.post.ListClass

class ToolsFragment : Fragment() {

    private lateinit var toolsViewModel: ToolsViewModel

    /**
     * Empty until GetSetDevice receives device info; while empty, GetSetFactory returns without
     * selecting anything.
     */
    var factoryName:String = ""
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        toolsViewModel =
                ViewModelProviders.of(this).get(ToolsViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_tools, container, false)
        val textView: TextView = root.findViewById(R.id.text_tools)
        toolsViewModel.text.observe(this, Observer {
           
        })
        val SaveButton = root.findViewById<Button>(R.id.device_button_save)
        
SaveButton.setOnClickListener{ view ->Device.AddDevice(this, root) }

var device_switch_windows_service = root.findViewById<Switch>(R.id.device_switch_window_service)
// Only a stored value of 1 turns the switch on; any other value leaves it off.
if(SavedSettings.GetIsWindowService()==1)
    device_switch_windows_service.isChecked = true
else
    device_switch_windows_service.isChecked = false


// The listener is attached after the initial state is set, so restoring the saved value does not
// trigger a save.
device_switch_windows_service.setOnCheckedChangeListener { buttonView, isChecked ->
    Log.e("Switch State=", ""+isChecked)
    var sel =0
    if(isChecked) sel=1
    SavedSettings.SetWindowService(this,sel)
}



        val deviceinout: Spinner = root.findViewById(R.id.device_spinner_inout)
        var destinations: ArrayList<String> = ArrayList()

        // Spinner positions match the device's InOut value used at selection time: 0 is this
        // prompt, 1 IN, 2 OUT, 3 None.
        destinations.add("-- IN/OUT --")
        destinations.add("IN")
        destinations.add("OUT")
        destinations.add("None")


        val spinnerArrayAdapter = ArrayAdapter<String>(
                root.context, android.R.layout.simple_spinner_dropdown_item, destinations
        )

        deviceinout.setAdapter(spinnerArrayAdapter)


// Each callback's String result is a throwaway value; only the side effect of filling the form
// matters.
ListClass.DoorList(root.findViewById<Spinner>(R.id.device_spinner_door)){p -> GetSetDevice(root); String()}
ListClass.FactoryList(root.findViewById<Spinner>(R.id.device_spinner_factory)){p -> GetSetFactory(root); String()}
        return root
    }

    /**
     * Looks up the saved current device and copies its fields into the form controls of root.
     */
    fun GetSetDevice(root:View){
val id = SavedSettings.GetCurrentDevice()

Device.GetDeviceInfo(id=id){
    val device_name = root.findViewById<EditText>(R.id.device_input_name)
    val deviceinout = root.findViewById<Spinner>(R.id.device_spinner_inout)
    // With a null response, no field is filled and GetSetFactory is not called.
    if(it!= null){
        device_name.setText(it.getString("Name").toString())
        // Built to match the door spinner's item text: FactoryName "A" and DoorName "Gate 1" give
        // "A - Gate 1". If no item matches, the door selection stays unchanged.
        var doorEntry = it.getString("FactoryName") +" - "+it.getString("DoorName")
        val spin= root.findViewById<Spinner>(R.id.device_spinner_door) 
        this.factoryName = it.getString("DeviceFactoryName").toString()
        // InOut is used directly as a spinner position, so a value of 2 selects "OUT".
        deviceinout.setSelection(it.getInt("InOut"))
        var i=0
        // select the door entry shown as "factory - door"
        spin@while(i < spin.getAdapter().getCount()){
            if(spin.getAdapter().getItem(i).toString() == doorEntry){
                spin.setSelection(i)
                break@spin
            }else{
                i++
            }
        }
        GetSetFactory(root)
    }
    JSONObject()
}
     

    
    
    }
/**
 * Selects the first factory spinner item whose text equals factoryName, using a linear scan; it
 * does nothing if there is no adapter yet or no item matches.
 */
fun GetSetFactory(root: View){
if (factoryName == "") return
   val spin= root.findViewById<Spinner>(R.id.device_spinner_factory) 
        if(spin.getAdapter()!=null){
        var i=0
        // The adapter is checked again on every pass, so a spinner without an adapter ends the
        // loop instead of failing.
        spin@while(spin.getAdapter()!=null && i < spin.getAdapter().getCount()){
            if(spin.getAdapter().getItem(i).toString() == factoryName){
                spin.setSelection(i)
                break@spin
            }else{
                i++
            }
        }

}
}

}
