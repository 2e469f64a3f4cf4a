/*
 * Opens ChooseOtherCityActivity with a current-city extra before each test and reads its ListView
 * adapter as City items. The tests check that the list is ordered by sortLetters and that a tap
 * returns the city name with RESULT_OK. They also check that typing in the search field narrows
 * the same adapter, and that touching the SideBar shows the touched letter and scrolls to that
 * letter's first city.
 */
package com.peltelio.yidaocar.ui.fmanor;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.entity.City;
import com.peltelio.yidaocar.ui.widget.SideBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The city picker as the home screen's title opens it (extra city). */
@RunWith(RobolectricTestRunner.class)
public class ChooseOtherCityActivityTest {
    /**
     * Both fields are rebuilt in open for every test; city and type work through them.
     */
    private ChooseOtherCityActivity picker;
    private ListView list;

    @Before
    public void open() throws Exception {
        TestHost.freshProcess();
        Intent intent = new Intent(TestHost.app(), ChooseOtherCityActivity.class).putExtra("city", "杭州市");
        picker = Robolectric.buildActivity(ChooseOtherCityActivity.class, intent).setup().get();
        list = picker.findViewById(R.id.listView);
    }

    private City city(int position) {
        // Positions index the adapter as it is now, so after a filter they count within the
        // filtered list.
        return (City) list.getAdapter().getItem(position);
    }

    private void type(String text) {
        ((EditText) picker.findViewById(R.id.searchEditText)).setText(text);
    }

    @Test
    public void listsEveryCitySortedByInitialAndReturnsTheTappedOne() {
        assertEquals("当前城市：杭州市", ((TextView) picker.findViewById(R.id.tv_now_city)).getText().toString());
        int count = list.getAdapter().getCount();
        assertTrue("the prefecture cities and the four municipalities", count > 250);
        // Comparing each neighbouring pair proves the whole list is non-decreasing by sortLetters.
        for (int i = 1; i < count; i++) {
            assertTrue(city(i - 1).sortLetters.compareTo(city(i).sortLetters) <= 0);
        }
        int beijing = -1;
        // The loop keeps the last match; if the city were missing, beijing would stay -1 and
        // city(-1) would fail.
        for (int i = 0; i < count; i++) if ("北京市".equals(city(i).getCity_name())) beijing = i;
        assertEquals("B", city(beijing).sortLetters);

        // No row view is passed; the item listener gets only the position and id.
        list.performItemClick(null, beijing, beijing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("北京市", shadowOf(picker).getResultIntent().getStringExtra("name"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void filterMatchesAllPinyinInitialsOrTheName() {
        int all = list.getAdapter().getCount();
        // All three pinyin initials match a single city, a substring of the name matches too, and
        // empty text restores the full count.
        type("sjz");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("石家庄市", city(0).getCity_name());
        type("家庄");
        assertEquals("石家庄市", city(0).getCity_name());
        type("");
        assertEquals(all, list.getAdapter().getCount());
    }

    @Test
    public void sideBarLetterJumpsToTheFirstCityWithThatInitial() {
        SideBar bar = picker.findViewById(R.id.sidebar);
        // Each letter gets a band of height divided by letters.length; aiming at the middle of
        // band 18 keeps the touch clear of neighbouring letters.
        float y = (18 + 0.5f) * bar.getHeight() / SideBar.letters.length; // "S"
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tv).getVisibility());
        assertEquals("S", ((TextView) picker.findViewById(R.id.tv)).getText().toString());
        TestHost.idle();
        // After idle the jump has been applied: the first visible row is an S city and the row
        // above it an R city, so it is the first S.
        int first = list.getFirstVisiblePosition();
        assertEquals("S", city(first).sortLetters);
        assertEquals("R", city(first - 1).sortLetters);
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        // Lifting the finger hides the letter overlay again.
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.tv).getVisibility());
    }
}
