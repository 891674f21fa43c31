package elreno.module.event;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when the list holding an adapter's rows is shown or hidden.
 */
public interface AdapterViewVisibilityCallback {
    void containerVisible(RecyclerView recyclerView);

    void containerHidden(RecyclerView recyclerView);
}
