/*
 * Inflates the send screen and shows, in its text view, whatever string SendViewModel exposes,
 * updating it whenever that value changes.
 */
package ph.com.obronix.visitor.ui.send

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import ph.com.obronix.visitor.R

class SendFragment : Fragment() {

    private lateinit var sendViewModel: SendViewModel

    override fun onCreateView(

        inflater: LayoutInflater,

        container: ViewGroup?, savedInstanceState: Bundle?

    ): View? {

        sendViewModel =

            ViewModelProviders.of(this).get(SendViewModel::class.java)

        val root = inflater.inflate(R.layout.fragment_send, container, false)

        val textView: TextView = root.findViewById(R.id.text_send)

        // LiveData hands the current value to a new active observer, so the text is filled as soon
        // as the fragment starts, not only on later changes.
        sendViewModel.text.observe(this, Observer {

            textView.text = it

        })

        return root

    }

}
