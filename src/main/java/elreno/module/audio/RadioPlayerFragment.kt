/*
 * A fragment that shows one episode's image and title and drives a play/pause toggle through
 * RadioService. It binds to the service in onStart and unbinds in onStop, and it listens for state
 * changes only while it is connected, so the toggle follows what the service reports. The toggle
 * is checked only when the service is playing, preparing or buffering and the service's current
 * episode has this fragment's episode id. The close control sends the local HIDE_PLAYER broadcast
 * instead of removing the fragment itself.
 */
package elreno.module.audio

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.sportinginnovations.elreno.core.R
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.EpisodeDescriptor
import elreno.module.media.view.RadioService
import elreno.module.media.view.RadioService.OnRadioServiceStateChangedListener
import elreno.module.media.view.RadioService.RadioServiceState
import elreno.view.SimpleAssetImageView

/**
 * Full-screen player for one episode: its image, title, a play/pause toggle and a close control.
 * Play hands the episode to RadioService, which plays it in the foreground.
 */
class RadioPlayerFragment : Fragment(), ServiceConnection, OnRadioServiceStateChangedListener {

    companion object {
        /**
         * newInstance stores the episode parcel under this key, and onCreateView reads it back
         * from there.
         */
        private const val EXTRA_EPISODE = "extra_episode"

        @JvmStatic
        fun newInstance(episode: EpisodeDescriptor) = RadioPlayerFragment().also {
            it.arguments = Bundle().apply {
                putParcelable(EXTRA_EPISODE, episode)
            }
        }
    }

    private lateinit var mEpisode: EpisodeDescriptor
    private var mRadioService: RadioService? = null
    private var mServiceBound = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The !! throws if the fragment was built without newInstance's argument. This line runs
        // before onStart binds the service, so mEpisode is set before any connection callback
        // reaches isActive.
        mEpisode = requireArguments().getParcelable(EXTRA_EPISODE)!!
        val view = inflater.inflate(R.layout.radio_player_fragment, container, false)
        view.findViewById<SimpleAssetImageView>(R.id.radioPlayerImage).loadExternalAsset(mEpisode.imageUrl)
        view.findViewById<TextView>(R.id.radioPlayerTitle).text = mEpisode.title
        view.findViewById<View>(R.id.radioPlayerClose).setOnClickListener {
            LocalBroadcastManager.getInstance(it.context).sendBroadcast(Intent(RadioBroadcastReceiver.HIDE_PLAYER))
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        val context = requireContext()
        // bindService returns false when binding fails. The flag keeps onStop from unbinding a
        // connection that was never made.
        mServiceBound = context.bindService(Intent(context, RadioService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        // The listener is removed and the reference dropped before unbinding, so no state change
        // reaches the toggle after the fragment stops.
        mRadioService?.removeOnRadioServiceStateChangedListener(this)
        mRadioService = null
        if (mServiceBound) {
            requireContext().unbindService(this)
            mServiceBound = false
        }
    }

    override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
        mRadioService = (iBinder as RadioService.RadioBinder).service
        mRadioService?.addOnRadioServiceStateChangedListener(this)
        // Syncs the toggle with whatever the service is already doing when the connection arrives,
        // such as an episode started earlier.
        changePlayPauseWithoutCallingListener(isActive(mRadioService!!.isPlaying() || mRadioService!!.isBuffering()))
    }

    override fun onServiceDisconnected(componentName: ComponentName?) {
        mRadioService?.removeOnRadioServiceStateChangedListener(this)
        mRadioService = null
    }

    override fun onStateChanged(state: RadioServiceState) {
        // PREPARING and BUFFERING keep the toggle on so a tap on play does not flick back
        val playing = state == RadioServiceState.PLAYING || state == RadioServiceState.PREPARING || state == RadioServiceState.BUFFERING
        changePlayPauseWithoutCallingListener(isActive(playing))
    }

    /**
     * Only playback of this player's episode shows as playing.
     */
    private fun isActive(playing: Boolean): Boolean {
        // Example: the service is playing episode A and this fragment shows episode B. Then
        // playing is true but the ids differ, so the toggle stays unchecked.
        return playing && mRadioService?.currentEpisode?.id == mEpisode.id
    }

    private fun changePlayPauseWithoutCallingListener(playing: Boolean) {
        // Callbacks can arrive after the view is destroyed, so a missing view skips the update.
        val toggle = view?.findViewById<ToggleButton>(R.id.radioPlayerPlayPause) ?: return
        // Detaching the listener while isChecked is set keeps a state update from calling play or
        // pause back on the service. The click listener is installed only here, so the toggle has
        // no handler until the first connection or state change.
        toggle.setOnCheckedChangeListener(null)
        toggle.isChecked = playing
        toggle.setOnCheckedChangeListener { _, isChecked -> playPauseClicked(isChecked) }
    }

    private fun playPauseClicked(isChecked: Boolean) {
        // A tap while no service is connected does nothing.
        mRadioService?.let {
            if (isChecked) {
                it.play(mEpisode)
            } else {
                it.pauseRadio()
            }
        }
    }
}
