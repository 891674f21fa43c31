/*
 * Supplies the horizontal scoreboard list. Each row is a new ActionableScoreboardCardView wrapped
 * in an ElrenoViewHolder, and list changes are diffed with ActionableEventDescriptorDiff. Binding
 * passes the item at the holder's adapter position to the holder's update.
 */
package elreno.view.actionablescoreboard

import android.view.ViewGroup
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ActionableEventDescriptor
import elreno.module.main.view.ElrenoViewHolder
import elreno.view.ElrenoListAdapter

class ActionableScoreboardAdapter @JvmOverloads constructor(data: List<ActionableEventDescriptor>? = null) : ElrenoListAdapter<ActionableEventDescriptor, ElrenoViewHolder<ActionableEventDescriptor>>(ActionableEventDescriptorDiff(), data) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ElrenoViewHolder<ActionableEventDescriptor> {
        return ElrenoViewHolder(ActionableScoreboardCardView(parent.context), viewType)
    }

    override fun onBindViewHolder(holder: ElrenoViewHolder<ActionableEventDescriptor>, position: Int) {
        holder.update(getItem(holder.adapterPosition))
    }
}
