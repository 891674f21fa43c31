package elreno.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.sportinginnovations.elreno.fan360.common.UUIDProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import elreno.view.layoutmanager.PercentageBasedWidthLayoutManager;

@RunWith(RobolectricTestRunner.class)
public class ElrenoListAdapterTest {

    private static class Adapter extends ElrenoListAdapter<Object, RecyclerView.ViewHolder> {
        Adapter(List<Object> data) {
            super(new DiffUtil.ItemCallback<Object>() {
                @Override
                public boolean areItemsTheSame(@NonNull Object a, @NonNull Object b) {
                    return a.equals(b);
                }

                @Override
                public boolean areContentsTheSame(@NonNull Object a, @NonNull Object b) {
                    return a.equals(b);
                }
            }, data);
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }
    }

    // Issue 11, job 4
    @Test
    public void stableIdsAndChildrenSizedToTheirShareOfTheWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UUIDProvider withUuid = () -> 77L;
        Adapter adapter = new Adapter(Arrays.asList(withUuid, "text", null));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new PercentageBasedWidthLayoutManager(0.5, activity));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(1081, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1081, 100);

        assertEquals(77L, adapter.getItemId(0));
        assertEquals(String.class.toString().hashCode() + 1, adapter.getItemId(1));
        assertEquals(-1L, adapter.getItemId(2));
        assertEquals(77L, list.getChildItemId(list.getChildAt(0)));
        assertEquals(541, list.getChildAt(0).getWidth());
        assertEquals(541, list.getChildAt(1).getWidth());
    }
}
