/*
 * Turns an HTML string into a Spanned on a background thread using AsyncTask and passes the result
 * to the callback on the main thread. Whether the task finishes or is cancelled, the result goes
 * through useResult.
 */
package elreno.util

import android.os.AsyncTask
import android.text.Html
import android.text.SpannableString
import android.text.Spanned

class SpannableFromHtmlTask(private val htmlString: String, private val callback: SpanFromHtmlCallback) :
        AsyncTask<Void, Void, Spanned>() {

    /*
     * Interface which extending classes should implement to receive the spanned
     */
    interface SpanFromHtmlCallback {
        fun onFinish(result: Spanned)
    }

    //map htmlString to spanned
    override fun doInBackground(vararg params: Void): Spanned {
        return Html.fromHtml(htmlString)
    }

    override fun onPostExecute(result: Spanned?) {
        super.onPostExecute(result)
        useResult(result)
    }

    override fun onCancelled(result: Spanned?) {
        super.onCancelled(result)
        useResult(result)
    }

    private fun useResult(result: Spanned?) {
        if (result != null) {
            callback.onFinish(result)
        } else {
            // When no Spanned is available, for example after a cancel, the raw HTML is wrapped as
            // plain text with its tags left in, so the callback still gets a value.
            callback.onFinish(SpannableString(htmlString))
        }
    }
}
