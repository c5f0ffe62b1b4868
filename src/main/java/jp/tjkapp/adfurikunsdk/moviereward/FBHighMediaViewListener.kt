/*
 * Callback interface for the video events of a native ad's MediaView: playback, volume and
 * full-screen state. Each call is given the MediaView concerned, which may be null.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.facebook.ads.MediaView

/**
 * Receives the MediaView events that FBHighNativeAd passes on.
 */
interface FBHighMediaViewListener {
    fun onPlay(mediaView: MediaView?)
    fun onPause(mediaView: MediaView?)
    fun onComplete(mediaView: MediaView?)
    fun onVolumeChange(mediaView: MediaView?, volume: Float)
    fun onEnterFullscreen(mediaView: MediaView?)
    fun onExitFullscreen(mediaView: MediaView?)
    fun onFullscreenBackground(mediaView: MediaView?)
    fun onFullscreenForeground(mediaView: MediaView?)
}
