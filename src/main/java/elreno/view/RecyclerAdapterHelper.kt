package elreno.view

import com.sportinginnovations.elreno.fan360.common.UUIDProvider

object RecyclerAdapterHelper {

    /**
     * Gets an id based on a position and item type of the adapter. If the item is a [UUIDProvider], then the
     * uuid will be returned. If the object is null, then -1 is returned. If object is neither of the two, then an
     * id built based on the hashcode of the object's class name and the position is returned.
     */
    fun getItemId(position: Int, item: Any?): Long {
        return if (item is UUIDProvider) {
            item.uuid
        } else {
            // Ids for items that are not UUIDProviders depend on position, so they change when
            // such an item moves.
            if (item != null) {
                (item.javaClass.toString().hashCode() + position).toLong()
            } else {
                -1
            }
        }
    }
}
