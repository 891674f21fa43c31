package elreno.module.main.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import elreno.view.UpdatableView;

/**
 * A row holder that hands its item to the row's view when that view is an {@link UpdatableView}.
 * The view type is the adapter's; RecyclerView keeps it as getItemViewType().
 */
public class ElrenoViewHolder<T> extends RecyclerView.ViewHolder {

    public ElrenoViewHolder(View itemView, int viewType) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public void update(T item) {
        // Views that are not UpdatableViews are bound by their adapter instead.
        if (itemView instanceof UpdatableView) {
            ((UpdatableView<T>) itemView).update(item);
        }
    }
}
