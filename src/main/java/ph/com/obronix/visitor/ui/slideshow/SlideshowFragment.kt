/*
 * Settings screen for picking the app's mode. The visitor and door buttons each show a
 * confirmation snackbar and pass view index 0 or 1 to SavedSettings.SetCurrentView. They also set
 * StateClass's navigation target to the home or gallery destination, reset the login ID to "0" and
 * hide the toolbar. The restart button hands off to StateClass.restartApp.
 */
package ph.com.obronix.visitor.ui.slideshow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.snackbar.Snackbar

import ph.com.obronix.visitor.R
import ph.com.obronix.visitor.helpers.SavedSettings
import ph.com.obronix.visitor.helpers.StateClass

class SlideshowFragment : Fragment() {

    private lateinit var slideshowViewModel: SlideshowViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        slideshowViewModel =
                ViewModelProviders.of(this).get(SlideshowViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_slideshow, container, false)
        val textView: TextView = root.findViewById(R.id.text_slideshow)
        slideshowViewModel.text.observe(this, Observer {
            
        })

        val buttonVisitor: Button = root.findViewById(R.id.settings_button_visitorview)
        val buttonDoor: Button = root.findViewById(R.id.settings_button_doorview)
        val buttonRestart: Button = root.findViewById(R.id.setting_button_restart)

        buttonVisitor.setOnClickListener { view ->
            Snackbar.make(root, "VISITOR VIEW has been set", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show()
            // Index 0 marks visitor view; the door button passes 1 for the same setting.
            SavedSettings.SetCurrentView(this, root, 0)
            StateClass.SetNavView(R.id.nav_home)    
            StateClass.setLoginID("0")
            // The safe call means that when StateClass holds no toolbar, nothing is hidden and no
            // exception is thrown.
            StateClass.get_toolbar()?.setVisibility(View.GONE)
        }

        buttonDoor.setOnClickListener {
            // This handler updates StateClass before the snackbar and saved setting, the reverse
            // of the visitor handler's order; the end state is the same either way.
            StateClass.SetNavView(R.id.nav_gallery)    
            StateClass.setLoginID("0")
            StateClass.get_toolbar()?.setVisibility(View.GONE)

            Snackbar.make(root, "DOOR VIEW has been set", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show()
            SavedSettings.SetCurrentView(this, root,1)
        }

        buttonRestart.setOnClickListener {
            // Restart goes through a newly created StateClass instance, not a shared one.
            val rest = StateClass()
            rest.restartApp()
        }
        return root
    }
}
