package elreno.view

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * Wraps a [ListAdapter] so it can be extended without having to override the [ListAdapter.getItemId]
 * so each item has a stable id.
 */
abstract class ElrenoListAdapter<T,VH : RecyclerView.ViewHolder>(
        diffItemCallback: DiffUtil.ItemCallback<T>,
        data: List<T>? = null
) : ListAdapter<T, VH>(diffItemCallback) {

    init {
        if (data != null) {
            // With null data the adapter stays empty until submitList is called.
            submitList(data)
        }
    }

    /**
     * Overriding this method so stableIds can be configured
     */
    override fun getItemId(position: Int): Long {
        // Ids come from RecyclerAdapterHelper: the uuid for UUIDProvider items, otherwise a class
        // hash plus position, and -1 for null.
        return RecyclerAdapterHelper.getItemId(position, getItem(position))
    }
}
