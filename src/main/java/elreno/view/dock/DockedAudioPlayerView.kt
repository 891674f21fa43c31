/*
 * Shows an episode's image and title with a play/pause toggle that mirrors a bound RadioService.
 * init fills the views and binds when the context is a started LifecycleOwner. The view observes
 * that lifecycle to unbind on ON_STOP and rebind on ON_START, and it also unbinds and stops
 * observing when detached. Once connected, it registers as a state listener and keeps the toggle
 * in step with the service, while presses on the toggle start or pause the radio.
 */
package elreno.view.dock

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.sportinginnovations.elreno.core.R
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.EpisodeDescriptor
import elreno.module.media.view.RadioService
import elreno.module.media.view.RadioService.OnRadioServiceStateChangedListener
import elreno.module.media.view.RadioService.RadioServiceState
import elreno.view.SimpleAssetImageView

class DockedAudioPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ServiceConnection, OnRadioServiceStateChangedListener, LifecycleObserver {

    /**
     * Set only from onServiceConnected and cleared on stop, so it stays null until the service has
     * actually connected.
     */
    private var mRadioService: RadioService? = null
    /**
     * True from the bindService call until the matching unbindService, which keeps binding and
     * unbinding paired.
     */
    private var mBound = false

    init {
        LayoutInflater.from(context).inflate(R.layout.docked_audio_player, this, true)
    }

    /**
     * Can be called again with a new episode; the mBound check keeps a repeat call from binding a
     * second time.
     */
    fun init(episodeDescriptor: EpisodeDescriptor) {
        findViewById<SimpleAssetImageView>(R.id.episodeImage).loadExternalAsset(episodeDescriptor.imageUrl)

        findViewById<TextView>(R.id.episodeTitle).text = episodeDescriptor.title

        bindServiceIfContextIsValid()
    }

    private fun bindServiceIfContextIsValid() {
        // Binds only through a lifecycle-aware context, and only once it has been started;
        // the binding is released again when that lifecycle stops, and made again when it starts.
        if (context is LifecycleOwner) {
            val serviceIntent = Intent(context, RadioService::class.java)
            val ctx = context as LifecycleOwner
            ctx.lifecycle.addObserver(this)
            // If the lifecycle is only CREATED, binding waits for the ON_START callback.
            if (ctx.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && !mBound) {
                context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE)
                mBound = true
            }
        }
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_START)
    private fun onContextStarted() {
        bindServiceIfContextIsValid()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A removed dock lets go of the service and the lifecycle.
        onContextStopped()
        (context as? LifecycleOwner)?.lifecycle?.removeObserver(this)
    }

    override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
        // The binder is cast to RadioService.RadioBinder, so the service must return that type.
        mRadioService = (iBinder as RadioService.RadioBinder).getService()

        mRadioService?.addOnRadioServiceStateChangedListener(this)

        // Syncs the toggle to current playback without calling playPauseClicked; with no service
        // it shows as paused.
        changePlayPauseWithoutCallingListener(mRadioService?.isPlaying() ?: false)
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    private fun onContextStopped() {
        // Clearing mBound below makes a second ON_STOP do nothing.
        if (context != null && mBound) {
            // Removes the listener and drops the service reference, so toggle presses do nothing
            // until the view is bound again.
            mRadioService?.removeOnRadioServiceStateChangedListener(this)
            context.unbindService(this)
            mRadioService = null
            mBound = false
        }
    }

    override fun onServiceDisconnected(componentName: ComponentName?) {
        // On an unexpected disconnect only the listener is removed; mBound stays true, so the next
        // ON_STOP still unbinds.
        mRadioService?.removeOnRadioServiceStateChangedListener(this)
    }

    /**
     * Every state other than PLAYING, buffering included, shows the toggle unchecked.
     */
    override fun onStateChanged(state: RadioServiceState) {
        when (state) {
            RadioServiceState.PLAYING -> changePlayPauseWithoutCallingListener(true)
            else -> changePlayPauseWithoutCallingListener(false)
        }
    }

    /**
     * Detaching the listener while isChecked is set keeps a programmatic change from being handled
     * as a user press, which would call pauseRadio or startRadio on the service.
     */
    private fun changePlayPauseWithoutCallingListener(playing: Boolean) {
        findViewById<ToggleButton>(R.id.playPauseButton).setOnCheckedChangeListener(null)
        findViewById<ToggleButton>(R.id.playPauseButton).isChecked = playing
        setPlayPauseCheckChangeListener()
    }

    private fun setPlayPauseCheckChangeListener() {
        findViewById<ToggleButton>(R.id.playPauseButton).setOnCheckedChangeListener { _, isChecked ->
            playPauseClicked(isChecked)
        }
    }

    /**
     * While the service is playing or buffering, any press pauses it. Otherwise a press that
     * checks the toggle starts it and one that unchecks it pauses it. With no service bound, the
     * press only flips the toggle.
     */
    private fun playPauseClicked(isChecked: Boolean) {
        mRadioService?.let {
            if (it.isPlaying() || it.isBuffering()) {
                it.pauseRadio()
            } else if (isChecked) {
                it.startRadio()
            } else {
                it.pauseRadio()
            }
        }
    }


}
