/*
 * Checks the expandable text view with HTML that has been turned into styled text. It checks the
 * "Read more" control, switching between two lines and unlimited lines, and opening a link by
 * touch. It also checks that the HTML task hands back the raw string when it is cancelled before
 * it runs.
 */
package elreno.view;

import static elreno.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.*;
import android.widget.TextView;

import com.sportinginnovations.elreno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

import elreno.util.SpannableFromHtmlTask;

@RunWith(RobolectricTestRunner.class)
public class SimpleExpandableTextViewTest {
    /**
     * Runs the HTML task and waits for the text it hands to its callback. A one-element array
     * holds the result because the lambda can only capture effectively final variables.
     */
    private static Spanned fromHtml(String html, boolean cancel) {
        Spanned[] result = new Spanned[1];
        SpannableFromHtmlTask task = new SpannableFromHtmlTask(html, spanned -> result[0] = spanned);
        // Cancelling before execute means the task never converts, and the test below expects the
        // raw markup back.
        if (cancel) {
            task.cancel(false);
        }
        task.execute();
        waitFor(() -> result[0] != null);
        return result[0];
    }

    // Native graphics so that the text is measured and cut
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void htmlShowsTwoLinesThatExpandAndCollapseWithClickableLinks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleExpandableTextView view = new SimpleExpandableTextView(activity);
        // A 300-pixel width with wrapped height makes the long text run to many lines, so it is
        // cut at two lines.
        activity.setContentView(view, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setText(fromHtml("<a href=\"https://example.com/rules\">Rules</a> of the game." + " Fans collect points.".repeat(40), false));
        // Running the main looper's pending tasks lets layout finish, so the view can decide
        // whether the toggle is shown.
        shadowOf(Looper.getMainLooper()).idle();

        TextView text = view.findViewById(R.id.expandingView);
        TextView readMore = view.findViewById(R.id.readMoreView);
        assertEquals(View.VISIBLE, readMore.getVisibility());
        assertEquals("Read more", readMore.getText().toString());
        readMore.performClick();
        // When expanded, the line limit is lifted to Integer.MAX_VALUE, and collapsing puts it
        // back to 2.
        assertEquals(Integer.MAX_VALUE, text.getMaxLines());
        assertEquals("Read less", readMore.getText().toString());
        readMore.performClick();
        assertEquals(2, text.getMaxLines());

        long now = SystemClock.uptimeMillis();
        // One pixel inside the padding falls on the first character, which is part of the "Rules"
        // link.
        float x = text.getTotalPaddingLeft() + 1, y = text.getTotalPaddingTop() + 1;
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("https://example.com/rules", shadowOf(activity).getNextStartedActivity().getDataString());

        // cancelled before it ran: the plain string
        assertEquals("<b>bold</b>", fromHtml("<b>bold</b>", true).toString());
    }
}
