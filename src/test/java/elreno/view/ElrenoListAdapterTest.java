/*
 * Checks that the list adapter gives stable item ids and that the percentage-width layout manager
 * sizes each child to a share of the list's width.
 */
package elreno.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.sportinginnovations.elreno.fan360.common.UUIDProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Arrays;

import elreno.view.layoutmanager.PercentageBasedWidthLayoutManager;

@RunWith(RobolectricTestRunner.class)
public class ElrenoListAdapterTest {
    /**
     * Both checks use equals, so the diff treats an item as unchanged only if it equals the old
     * item.
     */
    private static final DiffUtil.ItemCallback<Object> SAME = new DiffUtil.ItemCallback<Object>() {
        @Override
        public boolean areItemsTheSame(Object a, Object b) {
            return a.equals(b);
        }

        @Override
        public boolean areContentsTheSame(Object a, Object b) {
            return a.equals(b);
        }
    };

    @Test
    public void stableIdsAndChildrenSizedToTheirShareOfTheWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The three items cover each id case: an object that supplies its own id, a plain string,
        // and null.
        var adapter = new ElrenoListAdapter<Object, RecyclerView.ViewHolder>(SAME, Arrays.asList((UUIDProvider) () -> 77L, "text", null)) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(activity)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }
        };
        adapter.setHasStableIds(true);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new PercentageBasedWidthLayoutManager(0.5, activity));
        list.setAdapter(adapter);
        // Exact width and height let the layout manager work out each child's share before the
        // layout call.
        list.measure(View.MeasureSpec.makeMeasureSpec(1081, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1081, 100);

        assertEquals(77L, list.getChildItemId(list.getChildAt(0)));
        // The string's expected id is the hash code of the String class's toString plus one.
        assertEquals(String.class.toString().hashCode() + 1, adapter.getItemId(1));
        // A null item gets -1, the id RecyclerView uses for no id.
        assertEquals(-1L, adapter.getItemId(2));
        // Half of 1081 is 540.5, and the second child is expected to be 541 wide.
        assertEquals(541, list.getChildAt(1).getWidth());
    }
}
