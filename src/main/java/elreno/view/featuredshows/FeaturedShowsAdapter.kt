/*
 * Lists ShowDescriptors as FeaturedShowCards and diffs updates with ShowDescriptorDiff. Each
 * holder wraps a fresh card and is bound through its update call.
 */
package elreno.view.featuredshows

import android.view.ViewGroup
import com.sportinginnovations.elreno.fan360.config.ShowDescriptor
import elreno.module.main.view.ElrenoViewHolder
import elreno.view.ElrenoListAdapter

class FeaturedShowsAdapter(shows: List<ShowDescriptor>? = null) : ElrenoListAdapter<ShowDescriptor, ElrenoViewHolder<ShowDescriptor>>(
    ShowDescriptorDiff(), shows) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ElrenoViewHolder<ShowDescriptor> {
        return ElrenoViewHolder(FeaturedShowCard(parent.context), viewType)
    }

    override fun onBindViewHolder(holder: ElrenoViewHolder<ShowDescriptor>, position: Int) {
        // Binds with holder.adapterPosition rather than the position parameter.
        holder.update(getItem(holder.adapterPosition))
    }

}
