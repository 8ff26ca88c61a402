package ph.com.obronix.visitor.helpers

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.findNavController
import ph.com.obronix.visitor.MainActivity
import ph.com.obronix.visitor.R

/**
 * App-wide state: the logged-in user's ID ("0" when nobody is logged in), and the running
 * MainActivity with its toolbar, which register themselves at start.
 */
class StateClass {
    companion object {
        @JvmField var loginID = "0"
        /**
         * Reading this before MainActivity.onCreate throws UninitializedPropertyAccessException.
         */
        lateinit var _root: AppCompatActivity
        lateinit var toolbar: Toolbar

        fun setLoginID(id: String) {
            loginID = id
        }

        /**
         * The property _root already gets a JVM getter named get_root. Without this rename, that
         * getter and this function would clash on the JVM.
         */
        @JvmName("getRootActivity")
        fun get_root(): AppCompatActivity {
            return _root
        }

        fun get_toolbar(): Toolbar {
            return toolbar
        }

        /**
         * Moves the app to the screen with this navigation ID.
         */
        fun SetNavView(id: Int) {
            // Navigates in whichever activity registered itself last.
            _root.findNavController(R.id.nav_host_fragment).navigate(id)
        }
    }

    /**
     * Starts a new MainActivity and finishes the running one.
     */
    fun restartApp() {
        // restartApp is an instance method, so callers construct a StateClass first. The new
        // activity's onCreate re-registers _root before this one finishes.
        val root = get_root()
        root.startActivity(Intent(root, MainActivity::class.java))
        root.finish()
    }
}
