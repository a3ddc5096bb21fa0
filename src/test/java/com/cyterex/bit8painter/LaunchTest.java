package com.cyterex.bit8painter;

import static org.junit.Assert.*;

import android.app.Activity;
import android.database.Cursor;

import androidx.viewpager.widget.ViewPager;

import com.cyterex.bit8painter.data.AlbumData;
import com.cyterex.bit8painter.data.ApplicationData;
import com.cyterex.bit8painter.data.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private static void assertTutorialAt(int page, Activity activity) {
        assertTrue(activity instanceof TutorialActivity);
        assertEquals(page, ((ViewPager)activity.findViewById(R.id.tutorial_view_pager)).getCurrentItem());
    }

    /** Launches; the news flag is read before the album, which clears it, opens. */
    private static Activity launch(boolean news) throws InterruptedException {
        LogoActivity logo = TestApp.logo();
        assertEquals(news, ApplicationData.mIsNewsShow);
        return TestApp.next(logo);
    }

    @Test
    public void launches() throws Exception {
        // First launch on the default 320x470 dp, mdpi screen: samples, tutorial at 0, header.
        Activity activity = launch(false);
        assertTutorialAt(0, activity);
        assertEquals(2, AlbumData.getListNum());
        assertEquals(320, ApplicationData.mScreenWidth);
        assertEquals(50, ApplicationData.mSmartAdHeight);
        DbAdapter db = new DbAdapter(activity).open();
        assertEquals(2, db.selectCanvasAll().getCount());
        Cursor header = db.selectHeader();
        assertTrue(header.moveToFirst());
        assertEquals(1, header.getInt(header.getColumnIndex("startup_count")));
        // 75 in the manifest; the next launch opening the album shows it is 74 or more.
        assertEquals(LogoActivity.getVersionCode(activity), header.getInt(header.getColumnIndex("startup_version_code")));
        db.close();

        // Second launch, on a taller screen: the album, no news, the large ad height.
        RuntimeEnvironment.setQualifiers("w400dp-h800dp");
        assertTrue(launch(false) instanceof AlbumActivity);
        assertEquals(400, ApplicationData.mScreenWidth);
        assertEquals(90, ApplicationData.mSmartAdHeight);
        assertEquals(2, db.open().selectCanvasAll().getCount());

        // Last launched under version code 73: the ad-free tutorial page and the news.
        RuntimeEnvironment.setQualifiers("w300dp-h400dp");
        db.updateHeader(2, 73, false);
        db.close();
        assertTutorialAt(15, launch(true));
        assertEquals(32, ApplicationData.mSmartAdHeight);

        // At 74, or any other change: the album with the news.
        db.open().updateHeader(3, 74, false);
        db.close();
        assertTrue(launch(true) instanceof AlbumActivity);
    }
}
