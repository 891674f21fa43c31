/*
 * Renders one actionable event as a card. initialize fills the header, drops invalid buttons,
 * chooses the stat (versus) or non-stat layout and then the live or pregame state, lays out one or
 * two buttons, and sets the card's click navigation. If a button plays an episode and the host
 * context is a LifecycleOwner, the card binds to RadioService while the host is started. It then
 * listens for state changes and swaps that button's icon for a now-playing animation when the
 * service's current broadcast matches the button's id. The lifecycle observer unbinds on ON_STOP
 * and binds again on ON_START, and mServiceBound tracks which of these applies.
 */
package elreno.view.actionablescoreboard

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.IBinder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.sportinginnovations.elreno.core.R
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ActionableEventDescriptor
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ButtonDescriptor
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.NavigationType
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.VersusMetadata
import java.util.UUID
import elreno.ElrenoConfig
import elreno.module.media.view.RadioService
import elreno.util.LocalizedStringUtil
import elreno.util.ResourceUtil
import elreno.util.ViewDescriptorUtils
import elreno.view.SimpleAssetImageView
import elreno.view.described.ButtonListEntryView
import elreno.view.described.MultiFeaturedStatVersusView
import elreno.view.googleCard.ElrenoCardView

class ActionableScoreboardCardView : ElrenoCardView<ActionableEventDescriptor>, LifecycleObserver, ServiceConnection, RadioService.OnRadioServiceStateChangedListener {
    /**
     * Read once at construction; it tints every button in init and restores the play button's
     * static icon in stopAudioAnimation.
     */
    private val mCallToActionColor: Int
    /**
     * Set at the end of initialize and null when the descriptor has no valid navigation, in which
     * case a card click runs only the base behavior.
     */
    private var mOnClick: View.OnClickListener? = null
    /**
     * True only between a successful bindService and the next ON_STOP; setupNowPlayingBars draws
     * nothing while it is false.
     */
    private var mServiceBound = false

    /**
     * The episode button that the now-playing animation belongs to; playButton finds its view by
     * comparing descriptors with equals.
     */
    private var mPlayEpisodeButton: ButtonDescriptor? = null
    /**
     * Assigned from the binder in onServiceConnected; the code here never sets it back to null.
     */
    private var mRadioService: RadioService? = null

    override fun isClickable(): Boolean = true

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.actionable_scoreboard_card, this)
        mCallToActionColor = ElrenoConfig.callToActionColor(context)
    }

    override fun onCardClicked() {
        super.onCardClicked()
        mOnClick?.onClick(this)
    }

    /**
     * Equality on the descriptors decides this, so an equal but distinct instance counts as
     * unchanged.
     */
    override fun shouldUpdate(oldValue: ActionableEventDescriptor?, newValue: ActionableEventDescriptor?): Boolean {
        return oldValue != newValue
    }

    override fun initialize() {
        findViewById<TextView>(R.id.sportTypeTextView).text = data!!.sportType
        findViewById<TextView>(R.id.venueTextView).text = data!!.location
        findViewById<SimpleAssetImageView>(R.id.nonStatEventImage).retainImage = true

        // Invalid buttons become null and are written back into the descriptor itself, so every
        // later step sees only buttons that passed isValidButton.
        data!!.firstButton = validatePlayButton(data!!.firstButton)
        data!!.secondButton = validatePlayButton(data!!.secondButton)

        // A non-null versus means two-sided stat data is present, so the stat layout is used;
        // otherwise the title and image layout is used.
        if (data!!.versus == null) {
            setupNonStatEvent()
        } else {
            setupStatEvent(data!!.versus!!)
        }

        // The first button wins when both play episodes; for example, a link first and a
        // PLAY_EPISODE second selects the second.
        mPlayEpisodeButton = if (data!!.firstButton?.navigationType == NavigationType.PLAY_EPISODE) {
            data!!.firstButton
        } else {
            if (data!!.secondButton?.navigationType == NavigationType.PLAY_EPISODE) {
                data!!.secondButton
            } else {
                null
            }
        }
        if (mPlayEpisodeButton != null) bindServiceIfContextIsValid()

        // One null button moves the other into the first slot and hides the second slot and the
        // divider. At least one valid button is expected here, because the other one is asserted
        // non-null.
        when {
            data!!.firstButton == null -> setupOneButtonState(data!!.secondButton!!)
            data!!.secondButton == null -> setupOneButtonState(data!!.firstButton!!)
            else -> {
                findViewById<ButtonListEntryView>(R.id.firstButton).init(data!!.firstButton!!, mCallToActionColor)
                findViewById<ButtonListEntryView>(R.id.secondButton).init(data!!.secondButton!!, mCallToActionColor)
                // Shown again explicitly because setupOneButtonState on an earlier initialize may
                // have set this slot and the divider to GONE.
                findViewById<ButtonListEntryView>(R.id.secondButton).visibility = View.VISIBLE
                findViewById<View>(R.id.buttonDivider).visibility = View.VISIBLE
            }
        }

        if (ViewDescriptorUtils.isValidNavigation(data)) {
            mOnClick = ViewDescriptorUtils.generateNavigation(context, data)
        } else {
            mOnClick = null
        }
    }

    private fun validatePlayButton(button: ButtonDescriptor?): ButtonDescriptor? {
        return if (ViewDescriptorUtils.isValidButton(button)) button else null
    }

    private fun bindServiceIfContextIsValid() {
        val context = context
        // Hosts that are not a LifecycleOwner never bind, so their cards keep the static play
        // icon.
        if (context is LifecycleOwner) {
            val intent = Intent(context, RadioService::class.java)

            val lifecycle = context.lifecycle
            // The observer is registered before binding so ON_STOP can unbind and ON_START bind
            // again. The bind itself only happens while the host is at least STARTED; otherwise
            // mServiceBound stays false and no now-playing bars are shown.
            lifecycle.addObserver(this)
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && !mServiceBound) {
                mServiceBound = context.bindService(intent, this, Context.BIND_AUTO_CREATE)
            }
        }
    }

    private fun setupOneButtonState(button: ButtonDescriptor) {
        findViewById<ButtonListEntryView>(R.id.firstButton).init(button, mCallToActionColor)
        findViewById<ButtonListEntryView>(R.id.secondButton).visibility = View.GONE
        findViewById<View>(R.id.buttonDivider).visibility = View.GONE
    }

    private fun setupStatEvent(versusMetadata: VersusMetadata) {
        // Both layout setups set every shared view's visibility, because the same card can be
        // initialized first with stat data and later without it.
        findViewById<LinearLayout>(R.id.nonStatLayout).visibility = View.GONE
        findViewById<MultiFeaturedStatVersusView>(R.id.statVersusView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.nonStatEventTitle).visibility = View.GONE
        findViewById<View>(R.id.situationDivider).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.currentSituationLayout).visibility = View.VISIBLE
        findViewById<MultiFeaturedStatVersusView>(R.id.statVersusView).init(ViewDescriptorUtils.createVersusFromMetadata(versusMetadata))

        if (data!!.live) {
            setupLiveState()
        } else {
            setupPregameState()
        }
    }

    private fun setupNonStatEvent() {
        findViewById<LinearLayout>(R.id.nonStatLayout).visibility = View.VISIBLE
        findViewById<MultiFeaturedStatVersusView>(R.id.statVersusView).visibility = View.GONE
        findViewById<TextView>(R.id.nonStatEventTitle).visibility = View.VISIBLE
        findViewById<View>(R.id.situationDivider).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.currentSituationLayout).visibility = View.VISIBLE
        // A live non-stat event has no clock, so the clock text is cleared and the period slot
        // shows the generic live text.
        if (data!!.live) {
            findViewById<TextView>(R.id.currentPeriod).visibility = View.VISIBLE
            findViewById<TextView>(R.id.futureTimeTextView).visibility = View.GONE
            findViewById<TextView>(R.id.clock).text = ""
            findViewById<TextView>(R.id.currentPeriod).text = context.getString(R.string.live_text)
        } else {
            findViewById<TextView>(R.id.currentPeriod).visibility = View.GONE
            findViewById<TextView>(R.id.futureTimeTextView).visibility = View.VISIBLE
            // Before the event, the time wrapper goes to futureTimeTextView and the date wrapper
            // to the clock view, the same placement as setupPregameState.
            findViewById<TextView>(R.id.futureTimeTextView).text = ViewDescriptorUtils
                    .generateDateTimeStringFromWrapper(context, data!!.time)
            findViewById<TextView>(R.id.clock).text = ViewDescriptorUtils
                    .generateDateTimeStringFromWrapper(context, data!!.date)
        }
        findViewById<TextView>(R.id.nonStatEventTitle).text = LocalizedStringUtil.getString(context, data!!.title)
        findViewById<SimpleAssetImageView>(R.id.nonStatEventImage).loadExternalAsset(data!!.image?.externalLink)
    }

    private fun setupLiveState() {
        findViewById<TextView>(R.id.currentPeriod).visibility = View.VISIBLE
        findViewById<TextView>(R.id.futureTimeTextView).visibility = View.GONE
        // A null or empty period falls back to the live text; for example, "Q3" is shown as is,
        // and "" shows live_text.
        when {
            data!!.period != null -> when {
                data!!.period!!.isNotEmpty() -> findViewById<TextView>(R.id.currentPeriod).text = data!!.period
                else -> findViewById<TextView>(R.id.currentPeriod).text = context.getString(R.string.live_text)
            }
            else -> findViewById<TextView>(R.id.currentPeriod).text = context.getString(R.string.live_text)
        }

        findViewById<TextView>(R.id.clock).text = data!!.clock

        // It can't be null because these views are shown only when versus is present
        data?.versus?.let {
            findViewById<MultiFeaturedStatVersusView>(R.id.statVersusView)
                    .handleEventLive(ViewDescriptorUtils.createVersusFromMetadata(it))
        }
    }

    private fun setupPregameState() {
        findViewById<TextView>(R.id.currentPeriod).visibility = View.GONE
        findViewById<TextView>(R.id.futureTimeTextView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.futureTimeTextView).text = ViewDescriptorUtils
                .generateDateTimeStringFromWrapper(context, data!!.time)

        findViewById<TextView>(R.id.clock).text = ViewDescriptorUtils
                .generateDateTimeStringFromWrapper(context, data!!.date)

        // It can't be null because these views are shown only when versus is present
        data?.versus?.let {
            findViewById<MultiFeaturedStatVersusView>(R.id.statVersusView)
                    .handlePreGameEvent(ViewDescriptorUtils.createVersusFromMetadata(it))
        }
    }

    /**
     * A null event is invalid through the elvis fallback; otherwise the descriptor's own
     * hasValidData decides.
     */
    override fun isValidObject(event: ActionableEventDescriptor?): Boolean {
        return event?.hasValidData() ?: false
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // The binder is cast to RadioService.RadioBinder to reach the service. The first draw
        // assumes PREPARING so that a matching broadcast animates at once, before any state
        // callback.
        mRadioService = (service as RadioService.RadioBinder).service
        mRadioService?.addOnRadioServiceStateChangedListener(this)
        setupNowPlayingBars(RadioService.RadioServiceState.PREPARING)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Only the listener is removed here; mServiceBound stays as it was until ON_STOP.
        mRadioService?.removeOnRadioServiceStateChangedListener(this)
    }

    override fun onStateChanged(state: RadioService.RadioServiceState) {
        setupNowPlayingBars(state)
    }

    private fun setupNowPlayingBars(state: RadioService.RadioServiceState) {
        // Draws only while bound, connected and holding an episode button; any other combination
        // leaves the button as it is.
        if (mServiceBound && mRadioService != null && mPlayEpisodeButton != null) {
            // The episode id comes from the id query parameter of the button's navigation URI,
            // parsed as a UUID. For example, a value ending in ?id=<uuid> gives that UUID, which
            // is then compared with the current broadcast's id.
            val broadcastIdFromDescriptor = UUID.fromString(Uri.parse(mPlayEpisodeButton!!.navigationValue).getQueryParameter("id"))

            // No current broadcast, or a different one, means this card's episode is not the one
            // playing, so the static icon is restored whatever the state.
            if (mRadioService!!.currentBroadcast == null ||
                    broadcastIdFromDescriptor != mRadioService!!.currentBroadcast!!.id) {
                stopAudioAnimation()
                return
            }

            if (RadioService.RadioServiceState.PLAYING == state || RadioService.RadioServiceState.PREPARING == state) {
                if (context != null) {
                    // The animation is built asynchronously and delivered to
                    // animationCreationListener through a function reference.
                    ResourceUtil.buildDefaultAudioAnimation(context, ::animationCreationListener)
                }
            } else {
                stopAudioAnimation()
            }
        }
    }

    private fun animationCreationListener(animation: AnimationDrawable?) {
        // A null animation leaves the current icon in place.
        if (animation != null && mPlayEpisodeButton != null) {
            playButton?.apply {
                drawable = animation
                animation.start()
            }
        }
    }

    private fun stopAudioAnimation() {
        if (mPlayEpisodeButton != null) {
            // Puts back the descriptor's normal drawable in place of the animation.
            playButton?.setDrawable(mPlayEpisodeButton!!, mCallToActionColor)
        }
    }

    /**
     * Resolves which of the two button views shows the episode button by descriptor equality, and
     * is null when neither view matches.
     */
    private val playButton: ButtonListEntryView?
        get() = when {
            mPlayEpisodeButton != null && mPlayEpisodeButton == findViewById<ButtonListEntryView>(R.id.firstButton).buttonDescriptor -> findViewById(R.id.firstButton)
            mPlayEpisodeButton != null && mPlayEpisodeButton == findViewById<ButtonListEntryView>(R.id.secondButton).buttonDescriptor -> findViewById(R.id.secondButton)
            else -> null
        }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onContextStarted() {
        // Binds again after the host returns to the foreground; bindServiceIfContextIsValid skips
        // the bind while mServiceBound is still true.
        if (mPlayEpisodeButton != null) bindServiceIfContextIsValid()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onContextStopped() {
        // mServiceBound is reset so a later stop does not unbind again. The next start binds again.
        if (context != null && mServiceBound) {
            mRadioService?.removeOnRadioServiceStateChangedListener(this)
            context.unbindService(this)
            mServiceBound = false
        }
    }
}
