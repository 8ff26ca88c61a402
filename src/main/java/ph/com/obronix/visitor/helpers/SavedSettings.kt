/*
 * Stores and reads integer settings (current view, device, factory and a window-service flag) in
 * activity-private SharedPreferences. The view setting uses the fragment's or given activity,
 * while the others go through the activity returned by StateClass.get_root(). Getters return 0
 * both when no value is stored and when no activity is available, so a stored 0 can't be told
 * apart from a missing value. Writes use apply(), which updates the in-memory values at once and
 * writes to disk in the background.
 */
package ph.com.obronix.visitor.helpers

import android.content.Context
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import ph.com.obronix.visitor.R

class SavedSettings {
    companion object {

        /**
         * Writes to the fragment's activity's preferences; silently does nothing if the fragment is
         * detached.
         */
        @JvmStatic
        fun SetCurrentView(fragment: Fragment,root: View, value: Int): Unit {
            // getPreferences is tied to the activity's class, so GetCurrentView only sees this
            // value when it is given an activity of the same class.
            var sharedPref = fragment.activity?.getPreferences(Context.MODE_PRIVATE) ?: return


            sharedPref.edit().apply {
                putInt(fragment.getString(R.string.view_settings), value)
                apply()
            }
        }

        @JvmStatic
        fun GetCurrentView(activity: AppCompatActivity): Int {
            // With no stored value the default 0 is returned.
            var sharedPref = activity.getPreferences(Context.MODE_PRIVATE) ?: return  0


            val defaultValue = 0
            val currentView = sharedPref.getInt(activity.getString(R.string.view_settings), defaultValue)

            return currentView
        }

        @JvmStatic
        fun SetCurrentDevice(fragment: Fragment, root: View, value: Int): Unit {
            // Unlike SetCurrentView, this writes through StateClass.get_root() and only takes the
            // key string from the fragment.
            var sharedPref = StateClass.get_root()?.getPreferences(Context.MODE_PRIVATE) ?: return


            sharedPref.edit().apply {
                putInt(fragment.getString(R.string.device_id), value)
                apply()
            }
        }

        @JvmStatic
        fun SetWindowService(fragment: Fragment, value: Int): Unit {
            var sharedPref = StateClass.get_root()?.getPreferences(Context.MODE_PRIVATE) ?: return


            sharedPref.edit().apply {
                // This key is a literal string, unlike the other settings, whose keys come from
                // string resources.
                putInt("is_window_service", value)
                apply()
            }
        }

        @JvmStatic
        fun GetCurrentDevice(): Int {
            var sharedPref = StateClass.get_root()?.getPreferences(Context.MODE_PRIVATE) ?: return  0


            val defaultValue = 0

            // Reads the key that SetCurrentDevice writes, from the same get_root() preferences.
            val deviceID = sharedPref.getInt(StateClass.get_root()?.getString(R.string.device_id), defaultValue)

            return deviceID
        }

        @JvmStatic
        fun SetCurrentFactory(factoryID: Int): Unit {
            var sharedPref = StateClass.get_root()?.getPreferences(Context.MODE_PRIVATE) ?: return


            sharedPref.edit().apply {
                putInt(StateClass.get_root()!!.getString(R.string.factory_id), factoryID)
                apply()
            }
        }

        @JvmStatic
        fun GetCurrentFactory(): Int {
            var sharedPref = StateClass.get_root()?.getPreferences(Context.MODE_PRIVATE) ?: return  0


            val defaultValue = 0
            val factoryID = sharedPref.getInt(StateClass.get_root()?.getString(R.string.factory_id), defaultValue)

            return factoryID
        }

        @JvmStatic
        fun GetIsWindowService(): Int {
            var sharedPref = StateClass.get_root()?.getPreferences(Context.MODE_PRIVATE) ?: return  0


            val defaultValue = 0
            val isWindowService = sharedPref.getInt("is_window_service", defaultValue)

            return isWindowService
        }
    }
}
