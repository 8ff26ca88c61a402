package ph.com.obronix.visitor.helpers

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import ph.com.obronix.visitor.R

/**
 * Sends one request to the server (R.string.server_url plus url) off the main thread and hands the
 * reply body to the callback on the main thread. When the server can't be reached the body is the
 * error's text, which is not JSON, so each caller's catch branch reports it.
 */
class WebRequest {
    /**
     * Carries nothing. Callbacks return it only to satisfy the callback type, and the value is
     * never read.
     */
    class DataResult

    fun DataRequest(context: Context, method: String, url: String, params: HashMap<String, String>?, callback: (res: String) -> DataResult) {
        val address = context.getString(R.string.server_url) + url
        // Android forbids network calls on the main thread, so the request runs on its own thread.
        Thread {
            val body = try {
                val conn = URL(address).openConnection() as HttpURLConnection
                conn.requestMethod = method
                if (params != null) {
                    // POST parameters are sent form-encoded.
                    conn.doOutput = true
                    conn.outputStream.use { out ->
                        out.write(params.entries.joinToString("&") {
                            URLEncoder.encode(it.key, "utf-8") + "=" + URLEncoder.encode(it.value, "utf-8")
                        }.toByteArray())
                    }
                }
                (if (conn.responseCode < 400) conn.inputStream else conn.errorStream).bufferedReader().use { it.readText() }
            } catch (e: Exception) {
                // Any failure becomes the exception's text, including a refused connection or an
                // unreadable stream.
                e.toString()
            }
            // Posted to the main looper, so callbacks may update views directly.
            Handler(Looper.getMainLooper()).post { callback(body) }
        }.start()
    }
}
