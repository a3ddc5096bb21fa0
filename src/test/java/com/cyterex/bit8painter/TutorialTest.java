/*
 * Checks that the tutorial's 17-page ViewPager keeps exactly one of its 17 page marks on, matching
 * the current page. It also checks that both the return button and BACK finish the tutorial and
 * open the album. TestApp.launch reaches the tutorial after resetting static state, and markOn
 * reads each mark's background resource id from its Robolectric shadow.
 */
package com.cyterex.bit8painter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    /** The page whose mark is on; every other mark must be off. */
    private static int markOn(Activity tutorial) {
        int on = -1;
        // Marks are found by the ids tutorial_page_mark1 to tutorial_page_mark17, so index 0 maps
        // to mark1.
        for (int i = 0; i < 17; i++) {
            View mark = tutorial.findViewById(tutorial.getResources().getIdentifier("tutorial_page_mark" + (i + 1), "id", tutorial.getPackageName()));
            int res = shadowOf(mark.getBackground()).getCreatedFromResId();
            if (res == R.drawable.tutorial_page_mark_on) {
                // A second mark that is on fails here, because on must still be -1.
                assertEquals(-1, on);
                on = i;
            } else {
                assertEquals(R.drawable.tutorial_page_mark_off, res);
            }
        }
        return on;
    }

    @Test
    public void marksFollowThePageAndReturnOrBackOpensTheAlbum() throws Exception {
        Activity tutorial = TestApp.launch();
        ViewPager pager = tutorial.findViewById(R.id.tutorial_view_pager);
        assertEquals(17, pager.getAdapter().getCount());
        assertEquals(0, markOn(tutorial));
        // A swipe to the left, as a finger drags it.
        pager.beginFakeDrag();
        // A fake drag goes through the pager's touch handling, so the marks are checked after a
        // swipe and not only after setCurrentItem.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, markOn(tutorial));
        pager.setCurrentItem(16);
        assertEquals(16, markOn(tutorial));
        pager.setCurrentItem(7);
        assertEquals(7, markOn(tutorial));

        tutorial.findViewById(R.id.tutorial_btn_return).performClick();
        assertTrue(tutorial.isFinishing());
        assertTrue(TestApp.next(tutorial) instanceof AlbumActivity);

        // A tutorial built directly starts on mark 1, index 0; BACK must be consumed, returning
        // true, and must finish it.
        tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        assertEquals(0, markOn(tutorial));
        assertTrue(tutorial.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(tutorial.isFinishing());
        assertTrue(TestApp.next(tutorial) instanceof AlbumActivity);
    }
}
