/*
 * Opens the guide screen and checks that it marks the guide as shown, has four pages with one dot
 * each, and that the button on the last page opens MainActivity and closes the guide.
 */
package com.peltelio.yidaocar.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.system.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void fourPagesAndTheLastButtonOpensTheHomeScreen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // The flag is already set once the activity has started.
        assertTrue(AppState.prefsHelper.getBoolean("key.has.show.guide.pager", false));

        ViewPager pager = guide.findViewById(R.id.vp_parent);
        LinearLayout dots = guide.findViewById(R.id.ll_point_lay);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());

        // Jumps to the last page without animation, and idle lets the pager create its views.
        pager.setCurrentItem(3, false);
        TestHost.idle();
        // Takes the last visible button among the pages the pager currently holds. If none is
        // visible the click below throws NullPointerException.
        View button = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            View btn = page.findViewById(R.id.gmi_btn);
            if (btn.getVisibility() == View.VISIBLE) button = btn;
        }
        button.performClick();
        // The next activity is read from the application, because the guide started it.
        Intent next = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
