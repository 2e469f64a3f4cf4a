/*
 * Robolectric tests of MainActivity as the splash screens open it, against the shared test server
 * with a signed package. launch() places a GPS fix at 30.27,120.15 before setup, then waits half a
 * second for background work. The application's shadow holds started activities in a queue: each
 * next() removes one Intent, so tests call it in the order screens open. Picked places, lines and
 * cities are fed back with receiveResult in the shape those screens return. One test builds the
 * screen without launch() so no fix exists yet.
 */
package com.peltelio.yidaocar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.entity.LineListBean;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen as Welcome and Guide open it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by launch(), or directly by tests that must skip the GPS fix, and kept so a test can
     * drive the lifecycle later.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
        TestHost.signPackage();
        TestHost.server();
    }

    /** The device's GPS reports a fix there. */
    public static void deviceIsAt(double lat, double lon) {
        // Both the wall-clock time and the elapsed-realtime stamp are set to now so the fix reads
        // as current to code that checks either.
        LocationManager manager = (LocationManager) TestHost.app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The provider is enabled first so the simulated fix reaches listeners registered on GPS.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }


    private void launch() {
        // The fix exists before setup, so it is already there when the screen starts locating.
        deviceIsAt(30.27, 120.15);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(TestHost.app(), MainActivity.class)).setup();
        main = controller.get();
        TestHost.wait(Duration.ofMillis(500));
    }

    private TextView text(int id) {
        return main.findViewById(id);
    }

    private Intent next() {
        // Removes and returns the oldest started activity, or null when none is queued.
        return shadowOf(TestHost.app()).getNextStartedActivity();
    }

    private String nextScreen() {
        // The name is relative to the app package, for example ".ui.SearchActivity".
        return next().getComponent().getShortClassName();
    }

    private Intent place(String name, LatLonPoint point) {
        // The same three extras SearchActivity returns for a picked place.
        return new Intent().putExtra("location", name).putExtra("latlng", point).putExtra("city", "杭州市");
    }

    @Test
    public void locatesTheUserMarksTheMapStartsAtTheNearestPlaceAndReportsThePosition() {
        launch();
        ViewGroup map = main.findViewById(R.id.mMapView);
        View own = null;
        // The own-position marker is the overlay child whose MarkerOptions tag uses the
        // icon_home_myposition icon; if several match, the last is kept.
        for (int i = 0; i < map.getChildCount(); i++) {
            Object tag = map.getChildAt(i).getTag();
            if (tag instanceof MarkerOptions && ((MarkerOptions) tag).getIcon().getResourceId() == R.mipmap.icon_home_myposition) own = map.getChildAt(i);
        }
        assertTrue("own position marker", own != null);
        // Counting the children before the tap makes any info window the tap adds show up as an
        // extra child.
        int overlays = map.getChildCount();
        own.performClick();
        assertEquals("a tapped marker opens no window", overlays, map.getChildCount());
        // With no place name the start row shows the fix as latitude,longitude to six decimals:
        // 30.27 becomes "30.270000".
        assertEquals("30.270000,120.150000", text(R.id.tv_startlocation).getText().toString());
        boolean reporting = false;
        // Drains every started service; the OR keeps the flag true once any one of them is
        // SendPositionService.
        for (Intent service; (service = shadowOf(TestHost.app()).getNextStartedService()) != null; ) {
            reporting |= service.getComponent() != null && service.getComponent().getShortClassName().equals(".ui.reminder.SendPositionService");
        }
        assertTrue(reporting);
    }

    @Test
    public void choosingStartThenEndOpensCallCarWithBothPlaces() {
        launch();
        text(R.id.tv_startlocation).performClick();
        Intent search = next();
        assertEquals(".ui.SearchActivity", search.getComponent().getShortClassName());
        // LatLonPoint prints as "lat,lon", so this checks that the current position is the fix
        // placed by launch().
        assertEquals("30.27,120.15", search.getParcelableExtra("currentPos").toString());
        // The picked name replaces the coordinates on the start row.
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, place("武林广场", new LatLonPoint(30.26, 120.16)));
        assertEquals("武林广场", text(R.id.tv_startlocation).getText().toString());

        text(R.id.tv_endlocation).performClick();
        search = next();
        assertEquals("高铁站", search.getStringExtra("destination"));
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, place("杭州东站", new LatLonPoint(30.29, 120.21)));
        // Picking the end opens CallCarActivity at once with both picked points and names, car
        // type 1 for the first tab, and no line.
        Intent call = next();
        assertEquals(".ui.CallCarActivity", call.getComponent().getShortClassName());
        assertEquals("30.26,120.16", call.getParcelableExtra("start_latlng").toString());
        assertEquals("30.29,120.21", call.getParcelableExtra("end_latlng").toString());
        assertEquals("武林广场", call.getStringExtra("start_position"));
        assertEquals("杭州东站", call.getStringExtra("end_position"));
        assertEquals("杭州市", call.getStringExtra("start_city"));
        assertEquals("杭州市", call.getStringExtra("end_city"));
        assertEquals(1, call.getIntExtra("carType", 0));
        assertNull(call.getSerializableExtra("line"));
    }

    @Test
    public void carpoolTabNeedsALineAndTheOtherTabsOpenTheirScreens() {
        launch();
        main.findViewById(R.id.mnc_rbnt_two).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_select_line).getVisibility());
        // The default of 1 differs from the expected 2, so the assert fails unless the tab was
        // saved.
        assertEquals(2, AppState.prefsHelper.getInt("key.last.tab.tagview", 1));
        // On the carpool tab the end row refuses without a line: only a toast appears and no
        // screen is queued.
        text(R.id.tv_endlocation).performClick();
        assertEquals("请选择线路", TestHost.toast());
        assertNull(next());

        text(R.id.tv_select_line).performClick();
        Intent lines = next();
        assertEquals(".ui.LineSelectActivity", lines.getComponent().getShortClassName());
        // A line built from JSON the way the server's line list describes it.
        LineListBean.LineInfoBean line = new Gson().fromJson(
                "{\"id\":\"2\",\"name\":\"上海-杭州\",\"startcity\":\"上海市\",\"endcity\":\"杭州市\"}", LineListBean.LineInfoBean.class);
        shadowOf(main).receiveResult(lines, Activity.RESULT_OK, new Intent().putExtra("line", line));
        assertEquals("上海-杭州", text(R.id.tv_select_line).getText().toString());
        text(R.id.tv_endlocation).performClick();
        // Once a line is chosen, the end search is opened in the line's end city, 杭州市.
        assertEquals("杭州市", next().getStringExtra("city"));

        // Tab one hides the line row again, while tabs three and four open other screens instead
        // of switching the home screen.
        main.findViewById(R.id.mnc_rbnt_one).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.ll_select_line).getVisibility());
        main.findViewById(R.id.mnc_rbnt_three).performClick();
        assertEquals(".ui.share.ShareCarActivity", nextScreen());
        main.findViewById(R.id.mnc_rbnt_four).performClick();
        assertEquals(".ui.courier.CourierActivity", nextScreen());
    }

    @Test
    public void aLineChosenBeforeTheFirstFixMovesTheMapToTheLinesStartCity() throws Exception {
        // Built without launch(), so no fix exists and the start row keeps its locating text.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(TestHost.app(), MainActivity.class)).setup();
        main = controller.get();
        main.findViewById(R.id.mnc_rbnt_two).performClick();
        text(R.id.tv_select_line).performClick();
        shadowOf(main).receiveResult(next(), Activity.RESULT_OK, new Intent().putExtra("line", OrderKit.LINE));
        assertEquals("北京-天津", text(R.id.tv_select_line).getText().toString());
        assertEquals("正在获取你的位置...", text(R.id.tv_startlocation).getText().toString());
        TextView title = ((ComTitleLayout) main.findViewById(R.id.comTitleId)).getMiddleText();
        // The title moves to the line's start city only after an asynchronous step, hence the
        // wait.
        TestHost.waitFor(() -> "北京市".contentEquals(title.getText()));
        assertEquals("北京市", title.getText().toString());
    }

    @Test
    public void titleOpensTheCityPickerAndShowsTheChosenCity() {
        launch();
        TextView title = ((ComTitleLayout) main.findViewById(R.id.comTitleId)).getMiddleText();
        title.performClick();
        Intent pick = next();
        assertEquals(".ui.fmanor.ChooseOtherCityActivity", pick.getComponent().getShortClassName());
        // The picker answers with the city under "name"; the start row then falls back to the
        // locating text.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("name", "杭州市"));
        assertEquals("杭州市", title.getText().toString());
        assertEquals("正在获取你的位置...", text(R.id.tv_startlocation).getText().toString());
    }

    @Test
    public void avatarOpensTheDrawerBackClosesItAndBackTwiceExits() {
        launch();
        DrawerLayout drawer = main.findViewById(R.id.id_drawerLayout);
        // The avatar sits inside the mnc_rbimg row, so it is found through that row.
        main.findViewById(R.id.mnc_rbimg).findViewById(R.id.iv_headerview).performClick();
        // Frames are drawn so the drawer's slide finishes before its state is read.
        showFrames();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // With the drawer open, the first back closes it rather than counting toward exit.
        pressBack();
        showFrames();
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        // With the drawer closed, a first back only warns; a second one finishes the screen.
        pressBack();
        assertEquals("再按一次退出程序", TestHost.toast());
        assertFalse(main.isFinishing());
        pressBack();
        assertTrue(main.isFinishing());
    }

    @Test
    public void anOlderAppIsOfferedTheNewReleaseOncePerDay() throws Exception {
        // the installed build is older than the server's release of 2017-06-01
        shadowOf(TestHost.app().getPackageManager()).getInternalMutablePackageInfo(TestHost.app().getPackageName()).versionCode = 20170101;
        launch();
        // The upgrade check runs in the background; peek leaves the Intent queued for next()
        // below.
        TestHost.waitFor(() -> shadowOf(TestHost.app()).peekNextStartedActivity() != null);
        Intent remind = next();
        assertEquals("action.slyysbt.remind.upgrade", remind.getAction());
        assertEquals("1.0.1", remind.getStringExtra("key.upgrade.new.ver"));

        // The time stored by the first check, compared after the restart.
        long checked = AppState.prefsHelper.getLong("key.last.check.upgrade.time", 0L);
        // Going through restart runs onStart and onResume again, where a second check would start.
        controller.pause().stop().restart().start().resume();
        // Sleeping and then idling gives any second check time to queue a reminder before the
        // assert.
        Thread.sleep(1000);
        TestHost.idle();
        assertNull("no second check the same day", next());
        assertEquals(checked, AppState.prefsHelper.getLong("key.last.check.upgrade.time", 0L));
    }

    private void pressBack() {
        // A down event followed by an up event, as a real key press sends.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The screen draws frames for a second, so the drawer's slide runs. */
    private void showFrames() {
        // Sixty frames of 16 ms each, about 960 ms, drawn into a 480×800 bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            TestHost.wait(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(canvas);
        }
    }
}
