/*
 * Puts the three audio-bar drawables into a repeating frame animation with each frame held 150 ms.
 * The result is delivered through the callback rather than returned.
 */
package elreno.util

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import androidx.core.content.ContextCompat
import com.sportinginnovations.elreno.core.R

object ResourceUtil {

    private const val AUDIO_FRAME_DURATION_MS = 150

    private val AUDIO_FRAMES = intArrayOf(R.drawable.audio_bars_1, R.drawable.audio_bars_2, R.drawable.audio_bars_3)

    /**
     * Builds the looping "now playing" bars and hands them to [listener]; null when a frame
     * cannot be loaded.
     */
    fun buildDefaultAudioAnimation(context: Context, listener: (AnimationDrawable?) -> Unit) {
        val animation = AnimationDrawable()
        for (frameId in AUDIO_FRAMES) {
            val frame = ContextCompat.getDrawable(context, frameId)
            // One missing frame stops the build, so the listener gets null rather than a partial
            // animation.
            if (frame == null) {
                listener(null)
                return
            }
            animation.addFrame(frame, AUDIO_FRAME_DURATION_MS)
        }
        animation.isOneShot = false
        listener(animation)
    }
}
