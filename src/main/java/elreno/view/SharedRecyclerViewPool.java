package elreno.view;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A view holding a nested list whose recycled rows can come from a pool shared with other lists.
 */
public interface SharedRecyclerViewPool {
    void setRecycledViewPool(RecyclerView.RecycledViewPool pool);
}
