/*
 * Plain JUnit check of ApiModelOutline's static helpers against android-all classes. Each media
 * metrics builder yields an object, toRoutingListener passes null and a listener through unchanged
 * and throws on anything else, and createPerformancePoint matches the platform's FHD_60 point.
 */
package kotlin.io.path;

import static org.junit.Assert.*;

import android.media.AudioRouting;
import android.media.MediaCodecInfo.VideoCapabilities.PerformancePoint;
import android.media.metrics.TrackChangeEvent;

import org.junit.Test;

/** Plain JUnit: Robolectric's sandbox does not load kotlin.* classes; android-all's are real here. */
public class ApiModelOutlineTest {
    @Test
    public void eachCallReturnsItsPlatformObject() {
        // These two are only checked not to throw.
        ApiModelOutline.doNothing();
        ApiModelOutline.ignore();
        assertNotNull(ApiModelOutline.newNetworkEventBuilder().setNetworkType(2).build());
        assertNotNull(ApiModelOutline.newPlaybackErrorEventBuilder().setException(new Exception("x")).build());
        assertNotNull(ApiModelOutline.newPlaybackStateEventBuilder().setState(2).build());
        TrackChangeEvent track = ApiModelOutline.newTrackChangeEventBuilder(TrackChangeEvent.TRACK_TYPE_VIDEO).build();
        assertEquals(TrackChangeEvent.TRACK_TYPE_VIDEO, track.getTrackType());

        assertNull(ApiModelOutline.toRoutingListener(null));
        AudioRouting.OnRoutingChangedListener listener = router -> { };
        assertSame(listener, ApiModelOutline.toRoutingListener(listener));
        assertThrows(ClassCastException.class, () -> ApiModelOutline.toRoutingListener("no listener"));

        PerformancePoint point = ApiModelOutline.createPerformancePoint(1920, 1080, 60);
        assertEquals(PerformancePoint.FHD_60, point);
        assertEquals(60, point.getMaxFrameRate());
        // 1920 x 1080 in 16 px macroblocks is 120 x 68, since 1080 / 16 = 67.5 rounds up.
        assertEquals(120 * 68, point.getMaxMacroBlocks());
    }
}
