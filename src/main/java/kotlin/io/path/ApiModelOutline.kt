/*
 * Static helpers for Android media APIs that hold no state and just forward to a platform
 * constructor or a cast, returning a routing listener, a video performance point or a fresh media
 * metrics event builder.
 */
package kotlin.io.path

import android.media.AudioRouting
import android.media.MediaCodecInfo
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent

object ApiModelOutline {
    @JvmStatic
    fun doNothing() = Unit

    @JvmStatic
    fun ignore() = Unit

    /**
     * The nullable cast returns null for a null argument but throws ClassCastException for any
     * other object that is not a routing-change listener.
     */
    @JvmStatic
    fun toRoutingListener(
        listener: Any?,
    ): AudioRouting.OnRoutingChangedListener? = listener as AudioRouting.OnRoutingChangedListener?

    @JvmStatic
    fun createPerformancePoint(
        width: Int,
        height: Int,
        frameRate: Int,
    ): MediaCodecInfo.VideoCapabilities.PerformancePoint = MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate)

    @JvmStatic
    fun newNetworkEventBuilder(): NetworkEvent.Builder = NetworkEvent.Builder()

    @JvmStatic
    fun newPlaybackErrorEventBuilder(): PlaybackErrorEvent.Builder = PlaybackErrorEvent.Builder()

    @JvmStatic
    fun newPlaybackStateEventBuilder(): PlaybackStateEvent.Builder = PlaybackStateEvent.Builder()

    /**
     * The track type goes unchanged to the builder constructor.
     */
    @JvmStatic
    fun newTrackChangeEventBuilder(
        trackType: Int,
    ): TrackChangeEvent.Builder = TrackChangeEvent.Builder(trackType)
}
