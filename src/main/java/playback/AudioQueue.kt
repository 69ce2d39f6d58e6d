package playback

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Log
import com.seldano.joggo.joggoaudio.audiocache.AudioCacheManager

/**
 * Plays the downloaded files of unlocalized URLs one after another on one MediaPlayer. The files
 * are found through the cache metadata; a URL with no downloaded file is skipped.
 */
class AudioQueue(context: Context, private val cacheManager: AudioCacheManager) {
    private val paths = ArrayDeque<String>()
    private var player: MediaPlayer? = null
    // The clip loaded in the player, playing or paused; null when nothing plays.
    private var current: String? = null

    /** Readies the player for a new session; clear() releases it. */
    @Synchronized
    fun prepare() {
        if (player == null) player = MediaPlayer().apply {
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            setOnCompletionListener { playNext() }
        }
    }

    /**
     * Adds the files of these URLs to the queue; replace first drops the queue and the clip that
     * plays. Returns true when nothing plays, so that the caller starts playback.
     */
    @Synchronized
    fun enqueue(urls: List<String?>, replace: Boolean): Boolean {
        if (replace) {
            paths.clear()
            current = null
            player?.reset()
        }
        val bits = cacheManager.getMetadata()?.allBits
        for (url in urls) {
            val path = bits?.get(url)?.getPathIf()
            if (path == null) Log.d("JoggoAudio", "No downloaded file for $url, skipping it")
            else paths.add(path)
        }
        return current == null
    }

    @Synchronized
    fun startPlayback() {
        if (current == null) playNext()
    }

    @Synchronized
    fun pause() {
        if (player?.isPlaying == true) player?.pause()
    }

    /** Continues the paused clip where it stopped when shouldResume is true. */
    @Synchronized
    fun resume(shouldResume: Boolean) {
        if (shouldResume && current != null && player?.isPlaying == false) player?.start()
    }

    @Synchronized
    fun clear() {
        paths.clear()
        current = null
        player?.release()
        player = null
    }

    @Synchronized
    private fun playNext() {
        current = null
        val path = paths.removeFirstOrNull() ?: return
        prepare()
        try {
            player?.run {
                reset()
                setDataSource(path)
                prepare()
                start()
            }
            current = path
        } catch (e: Exception) {
            Log.d("JoggoAudio", "Failed to play $path: $e")
            playNext()
        }
    }
}
