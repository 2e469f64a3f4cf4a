/*
 * The picker shows one level of places at a time in a grid. pick() finds an item by name and
 * clicks it. The screen then either moves down one level and updates the path label, or finishes
 * with RESULT_OK and a SearchComPlaceResult in its "place" extra, which result() unpacks. Each
 * test starts with a fresh picker at the province level. open() can be called again partway
 * through a test to start a second run.
 */
package com.peltelio.yidaocar.ui.modules.selectarea;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.entity.SearchComPlace;
import com.peltelio.yidaocar.entity.SearchComPlaceResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The province → city → area picker PersonalInfoActivity opens for its "place" result. */
@RunWith(RobolectricTestRunner.class)
public class FindPlaceTest {
    private FindPlaceActivity picker;

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
        open();
    }

    private void open() {
        picker = Robolectric.buildActivity(FindPlaceActivity.class, new Intent(TestHost.app(), FindPlaceActivity.class)).setup().get();
    }

    /**
     * Scans the grid's adapter items in order. If no item has the name, it fails with an
     * AssertionError naming the place, instead of clicking a wrong position.
     */
    private void pick(String name) {
        GridView grid = picker.findViewById(R.id.gv_places);
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((SearchComPlace) grid.getItemAtPosition(i)).getName())) {
                // The view is null, and the position and id are both i. The grid's item-click
                // listener receives these values.
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    private SearchComPlaceResult result() {
        // The finishing and RESULT_OK checks come first, so a missing result fails with a clear
        // assertion rather than a NullPointerException from the result intent.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return (SearchComPlaceResult) shadowOf(picker).getResultIntent().getSerializableExtra("place");
    }

    @Test
    public void provinceThenCityThenAreaIsReturned() {
        pick("广东省");
        assertEquals("广东省", ((TextView) picker.findViewById(R.id.tv_place_path)).getText().toString());
        pick("广州市");
        assertEquals("广东省-广州市", ((TextView) picker.findViewById(R.id.tv_place_path)).getText().toString());
        pick("天河区");
        SearchComPlaceResult place = result();
        assertEquals(440000, place.getProvinceID());
        assertEquals(440106, place.getAreaID());
        assertEquals("广州市", place.getCityName());
        assertEquals("天河区", place.getAreaName());
    }

    @Test
    public void cityWithoutAreasAndSpecialRegionsEndEarly() {
        pick("广东省");
        // A city without areas ends the pick right there. The area id returned is the city's own
        // code, 441900.
        pick("东莞市");
        assertEquals(441900, result().getAreaID());

        open();
        // A special administrative region ends the pick at the province level, with an empty city
        // name.
        pick("香港特别行政区");
        SearchComPlaceResult place = result();
        assertEquals(810000, place.getProvinceID());
        assertEquals("", place.getCityName());
    }

    @Test
    public void backGoesUpOneLevelBeforeClosing() {
        pick("广东省");
        pick("广州市");
        // Each back press goes up one level and restores the path label of that level.
        picker.onBackPressed();
        assertEquals("广东省", ((TextView) picker.findViewById(R.id.tv_place_path)).getText().toString());
        picker.onBackPressed();
        // At the top level the label shows the province prompt and the screen is still open. Only
        // the next back press closes the picker.
        assertEquals("请选择省份", ((TextView) picker.findViewById(R.id.tv_place_path)).getText().toString());
        assertFalse(picker.isFinishing());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }
}
