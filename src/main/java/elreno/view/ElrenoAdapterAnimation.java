package elreno.view;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Runs when an {@link ElrenoRecyclerAdapter} attaches or detaches a row's view.
 */
public interface ElrenoAdapterAnimation {
    void onViewAttachedToWindow(RecyclerView.ViewHolder holder);

    void onViewDetachedFromWindow(RecyclerView.ViewHolder holder);
}
