package elreno.util

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

object ElrenoAudioPreferences {

    private const val PREFS_NAME = "elreno_audio_prefs"
    /**
     * Keys read "audio" followed by the UUID string, one entry per audio id.
     */
    private const val AUDIO_KEY = "audio%s"

    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    private fun createAudioKey(id: String): String {
        return String.format(AUDIO_KEY, id)
    }

    fun clear(context: Context) {
        getPrefs(context).edit().clear().apply()
    }

    /**
     * Adds an audio duration with a key of the audio's UUID and the data as the audio duration so we know where to seek
     * to when relaunching the same audio segment.
     */
    fun addAudioDuration(context: Context, id: UUID, duration: Int) {
        getPrefs(context).edit().putInt(createAudioKey(id.toString()), duration).apply()
    }

    fun getAudioDuration(context: Context, id: UUID): Int {
        // Returns 0 when nothing is stored, which reads the same as a cleared entry.
        return getPrefs(context).getInt(createAudioKey(id.toString()), 0)
    }

    /**
     * Clears the audio duration data stored from [addAudioDuration].
     */
    fun clearAudioDuration(context: Context, id: UUID) {
        // Stores 0 instead of removing the key, so getAudioDuration gives 0 for cleared and
        // never-stored ids alike.
        addAudioDuration(context, id, 0)
    }
}
