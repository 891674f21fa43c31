package elreno.view;

import static elreno.util.imageLoader.ImageTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sportinginnovations.elreno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import elreno.util.SpannableFromHtmlTask;

@RunWith(RobolectricTestRunner.class)
public class SimpleExpandableTextViewTest {
    private static final String HTML = "<a href=\"https://example.com/rules\">Rules</a> of the game. "
            + "Every fan who checks in at the stadium before kick-off collects points for the season. ".repeat(20);

    private static Spanned fromHtml(String html, boolean cancel) {
        Spanned[] result = new Spanned[1];
        SpannableFromHtmlTask task = new SpannableFromHtmlTask(html, spanned -> result[0] = spanned);
        if (cancel) {
            task.cancel(false);
        }
        task.execute();
        waitFor(() -> result[0] != null);
        return result[0];
    }

    // Issue 11, job 3 (real text measuring, so that the text is cut after two lines)
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void htmlShowsTwoLinesThatExpandAndCollapseWithClickableLinks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleExpandableTextView view = new SimpleExpandableTextView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setText(fromHtml(HTML, false));
        shadowOf(Looper.getMainLooper()).idle();

        TextView text = view.findViewById(R.id.expandingView);
        TextView readMore = view.findViewById(R.id.readMoreView);
        assertEquals(2, text.getMaxLines());
        assertEquals(View.VISIBLE, readMore.getVisibility());
        assertEquals("Read more", readMore.getText().toString());
        readMore.performClick();
        assertEquals(Integer.MAX_VALUE, text.getMaxLines());
        assertEquals("Read less", readMore.getText().toString());
        readMore.performClick();
        assertEquals(2, text.getMaxLines());
        assertEquals("Read more", readMore.getText().toString());

        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, text.getTotalPaddingLeft() + 1, text.getTotalPaddingTop() + 1, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, text.getTotalPaddingLeft() + 1, text.getTotalPaddingTop() + 1, 0));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/rules", opened.getDataString());
    }

    @Test
    public void cancelledHtmlTaskFallsBackToThePlainString() {
        assertEquals("<b>bold</b>", fromHtml("<b>bold</b>", true).toString());
    }
}
