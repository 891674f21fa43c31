package elreno.view.featuredshows

import androidx.recyclerview.widget.DiffUtil
import com.sportinginnovations.elreno.fan360.config.ShowDescriptor

/**
 * Shows are the same item only when they are equal, so a changed show is rebound as a new one.
 */
class ShowDescriptorDiff : DiffUtil.ItemCallback<ShowDescriptor>() {
    override fun areItemsTheSame(oldItem: ShowDescriptor, newItem: ShowDescriptor): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: ShowDescriptor, newItem: ShowDescriptor): Boolean {
        return oldItem == newItem
    }
}
