package elreno.module.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sportinginnovations.elreno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elreno.module.media.view.RadioService;

import java.util.ArrayList;
import java.util.List;

/**
 * Not a test: tools/run-app.sh runs it to start the home activity against the stub server at the
 * app's default address and print what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenRun {

    @Test
    public void showHomeScreen() throws InterruptedException {
        // the host's part: bindService reaches the app's own RadioService
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
                Robolectric.buildService(RadioService.class).create().get().onBind(new Intent(app, RadioService.class)));
        ElrenoHomeActivity activity = Robolectric.buildActivity(ElrenoHomeActivity.class).setup().get();
        RecyclerView list = null;
        for (int i = 0; i < 200 && (list == null || list.getAdapter() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list = findList(activity.findViewById(R.id.homeFragmentContainer));
        }
        System.out.println("Screen: " + activity.getSupportActionBar().getTitle());
        if (list == null || list.getAdapter() == null) {
            System.out.println("No page was loaded (is the stub server running?)");
            return;
        }
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            for (int i = 0; i < 10; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            List<String> texts = new ArrayList<>();
            if (holder != null) {
                collectTexts(holder.itemView, texts);
            }
            System.out.println("Row " + (position + 1) + ": " + (holder == null ? "?" : holder.itemView.getClass().getSimpleName()) + " " + texts);
        }
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
