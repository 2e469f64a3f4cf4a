/*
 * Tests of SearchActivity, each run with a device fix at 30.27,120.15. open() passes either the
 * home screen's four extras or none at all, then waits 300 ms for results to fill lv_location,
 * whose items are POIBean rows. tap() builds a row view from the adapter and performs an item
 * click with it. A pick goes back as the activity result and into the search history in
 * PersonalInfoDao. When "maplocation" is set, the pick goes to ShareCarActivity instead and
 * nothing is stored. The history test relies on the same process state across its two open()
 * calls.
 */
package com.peltelio.yidaocar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.database.PersonalInfoDao;
import com.peltelio.yidaocar.entity.POIBean;
import com.peltelio.yidaocar.ui.fmanor.ChooseOtherCityActivity;
import com.peltelio.yidaocar.ui.share.ShareCarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The place search, opened from the home screen's start and end rows and from the screens that send no extras. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Replaced by every open() call, so a test can reopen the screen.
     */
    private SearchActivity search;
    private ListView list;

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
        MainActivityTest.deviceIsAt(30.27, 120.15);
    }

    /** Opens the screen with the extras the home screen sends (none: as ReleaseShareCarLine and PersonAddress open it). */
    private void open(String city, String destination, String mapLocation) {
        Intent intent = new Intent(TestHost.app(), SearchActivity.class);
        // A null city stands for no extras at all, the way ReleaseShareCarLine and PersonAddress
        // open the screen.
        if (city != null) {
            Bundle extras = new Bundle();
            extras.putParcelable("currentPos", new LatLonPoint(30.27, 120.15));
            extras.putString("city", city);
            extras.putString("destination", destination);
            extras.putString("maplocation", mapLocation);
            intent.putExtras(extras);
        }
        search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        list = search.findViewById(R.id.lv_location);
        TestHost.wait(Duration.ofMillis(300));
    }

    private String row(int position) {
        return ((POIBean) list.getAdapter().getItem(position)).getTitle();
    }

    private void tap(int position) {
        // A null convertView makes the adapter build a fresh row; the position also serves as the
        // row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void endSearchListsStationsAndThePickComesBackAndIntoTheHistory() {
        open("杭州市", "高铁站", null);
        // With a destination given, the list holds the keyword's results: one row, 高铁站.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("高铁站", row(0));
        tap(0);
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("高铁站", result.getStringExtra("location"));
        // The result carries the pick's name, its point "30.27,120.15" and the searched city.
        assertEquals("30.27,120.15", result.getParcelableExtra("latlng").toString());
        assertEquals("杭州市", result.getStringExtra("city"));
        assertTrue(search.isFinishing());

        // Reopened without extras, the screen shows the history, which now holds the earlier pick.
        open(null, null, null);
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_record_layout).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("高铁站", row(0));
        // Clearing empties both the list and the stored history.
        search.findViewById(R.id.tv_clear_record).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, new PersonalInfoDao().getSearchHistoryList().size());
    }

    @Test
    public void startSearchListsThePlacesAroundThePoint() {
        open("杭州市", null, null);
        assertEquals(1, list.getAdapter().getCount());
        // Without a destination, the start search lists places around the point; the one row is
        // titled with the coordinates to six decimals.
        assertEquals("30.270000,120.150000", row(0));
    }

    @Test
    public void typingGivesInputTips() {
        open(null, null, null);
        // A fresh process has no history, so the history block is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.ll_record_layout).getVisibility());
        ((TextView) search.findViewById(R.id.et_search)).setText("西湖");
        // Typing fetches input tips asynchronously, hence the wait.
        TestHost.wait(Duration.ofMillis(300));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("西湖", row(0));
    }

    @Test
    public void cityRowOpensThePickerAndSearchesStationsInTheChosenCity() {
        open("杭州市", "高铁站", null);
        search.findViewById(R.id.tv_city).performClick();
        // The picker is opened for a result and receives the screen's current city.
        Intent pick = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(ChooseOtherCityActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("杭州市", pick.getStringExtra("city"));
        // Choosing 上海市 updates the city row and reruns the station search there, so the rows carry
        // that city.
        shadowOf(search).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("name", "上海市"));
        TestHost.wait(Duration.ofMillis(300));
        assertEquals("上海市", ((TextView) search.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("上海市", ((POIBean) list.getAdapter().getItem(0)).getCity());
    }

    @Test
    public void leavingBeforeTheFirstFixStopsLocating() {
        LocationManager manager = (LocationManager) TestHost.app().getSystemService(Context.LOCATION_SERVICE);
        // A null last-known location leaves the screen with no fix when it is destroyed.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null); // no fix yet
        Robolectric.buildActivity(SearchActivity.class, new Intent(TestHost.app(), SearchActivity.class)).setup().destroy();
        // No listener may remain once the screen is destroyed before locating succeeded.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aPickForTheShareCarMapGoesToShareCar() {
        // The "maplocation" extra sends the pick to ShareCarActivity with "flag" and keeps it out
        // of the history.
        open("杭州市", "高铁站", "maplocation");
        tap(0);
        Intent share = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(ShareCarActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("高铁站", share.getStringExtra("location"));
        assertEquals("flag", share.getStringExtra("flag"));
        assertEquals(0, new PersonalInfoDao().getSearchHistoryList().size());
    }
}
