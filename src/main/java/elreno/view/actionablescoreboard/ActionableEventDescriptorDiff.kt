package elreno.view.actionablescoreboard

import androidx.recyclerview.widget.DiffUtil
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ActionableEventDescriptor

/**
 * Events are the same item only when they are equal, so a changed event is rebound as a new one.
 */
class ActionableEventDescriptorDiff : DiffUtil.ItemCallback<ActionableEventDescriptor>() {
    override fun areItemsTheSame(oldItem: ActionableEventDescriptor, newItem: ActionableEventDescriptor): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: ActionableEventDescriptor, newItem: ActionableEventDescriptor): Boolean {
        return oldItem == newItem
    }
}
