/*
 * Hosts a DockedAudioPlayerView for one episode. newInstance stores the episode in the arguments
 * under "extra_episode", and onCreateView reads it back to build the view. updateEpisode then
 * re-initialises that same view with a new episode. Entering and leaving both use a Slide
 * transition.
 */
package elreno.view.dock

import android.os.Bundle
import android.transition.Slide
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.EpisodeDescriptor

class DockedAudioPlayerFragment : Fragment() {

    companion object {
        fun newInstance(episode: EpisodeDescriptor) = DockedAudioPlayerFragment().also {
            it.arguments = Bundle().apply {
                putParcelable("extra_episode", episode)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Both the arguments bundle and the episode are asserted non-null, so the fragment has to
        // be created through newInstance.
        val episodeDescriptor = arguments!!.getParcelable<EpisodeDescriptor>("extra_episode")!!

        return DockedAudioPlayerView(inflater.context).also {
            it.init(episodeDescriptor)
        }
    }

    override fun getEnterTransition(): Any?  = Slide()

    override fun getExitTransition(): Any? = Slide()

    /**
     * Casts the fragment's view, so call it only after onCreateView has run and before the view is
     * destroyed.
     */
    fun updateEpisode(episode: EpisodeDescriptor) {
        (view as DockedAudioPlayerView).init(episode)
    }

}
