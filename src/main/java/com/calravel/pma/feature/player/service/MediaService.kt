/*
 * Answers media browser clients by passing every uri to the mapping. Browse and play lookups run
 * one at a time on a background thread, and playback is posted back to the main thread. onCreate
 * creates and activates the session and publishes its token.
 */
package com.calravel.pma.feature.player.service

import android.media.MediaDescription
import android.media.browse.MediaBrowser.MediaItem
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Bundle
import android.service.media.MediaBrowserService
import android.util.Log
import androidx.core.content.ContextCompat
import com.calravel.App
import com.calravel.pma.feature.player.service.common.AndroidMediaInfo
import com.calravel.pma.feature.player.service.common.BrowserUriRequestHandlerCommon
import com.calravel.pma.feature.player.service.common.BrowserUriRequestMapping
import java.util.concurrent.Executors

/** The car's media browser: browses and plays through [BrowserUriRequestHandlerCommon]. */
class MediaService : MediaBrowserService() {

    /**
     * A single thread, so loads and play lookups run in arrival order and a slow one delays the
     * rest.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private lateinit var mapping: BrowserUriRequestMapping<AndroidMediaInfo>
    private lateinit var session: MediaSession

    /** The media session's callback: plays a media id or a search. */
    internal val callback = object : MediaSession.Callback() {
        override fun onPlayFromMediaId(mediaId: String, extras: Bundle?) = play { mapping.play(mediaId) }

        override fun onPlayFromSearch(query: String, extras: Bundle?) = play { mapping.playForSearch(query) }
    }

    override fun onCreate() {
        super.onCreate()
        // Built for this service from the app's shared web API and station service.
        mapping = App.ctx().let { BrowserUriRequestHandlerCommon(this, it.rbmWebApi, it.stationService) }
        session = MediaSession(this, TAG).apply {
            setCallback(callback)
            isActive = true
        }
        // Must be set in onCreate, before clients connect, because the browser service hands it to
        // them.
        sessionToken = session.sessionToken
    }

    override fun onDestroy() {
        session.release()
        // Already queued tasks still run, but new ones are refused.
        executor.shutdown()
        super.onDestroy()
    }

    /**
     * Every client gets the same root, whatever its package or uid.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) =
        BrowserRoot(BrowserUriRequestMapping.ROOT, null)

    override fun onLoadChildren(parentId: String, result: Result<List<MediaItem>>) {
        // detach allows the result to be sent after this method returns, from the executor.
        result.detach()
        executor.execute { result.sendResult(children(parentId)) }
    }

    /**
     * Items marked playable become playable leaves and all others browsable folders; the uri
     * becomes the media id that onPlayFromMediaId later passes back.
     */
    fun children(parentId: String): List<MediaItem> = mapping.browse(parentId).map { info ->
        MediaItem(
            MediaDescription.Builder()
                .setMediaId(info.uri)
                .setTitle(info.title)
                .setSubtitle(info.subtitle)
                .setIconUri(info.iconUri)
                .setExtras(info.extras)
                .build(),
            if (info.playable) MediaItem.FLAG_PLAYABLE else MediaItem.FLAG_BROWSABLE
        )
    }

    /** Looks up the playback off the main thread and runs it on it; a failure ends in an error state. */
    private fun play(request: () -> Runnable?) = executor.execute {
        try {
            // A null Runnable, such as play returns for a uri it does not map, does nothing.
            request()?.let(ContextCompat.getMainExecutor(this)::execute)
        } catch (e: RuntimeException) {
            Log.w(TAG, "play failed", e)
            session.setPlaybackState(
                PlaybackState.Builder().setState(PlaybackState.STATE_ERROR, 0, 0f).setErrorMessage(e.message).build()
            )
        }
    }

    companion object {
        private const val TAG = "MediaService"
    }
}
