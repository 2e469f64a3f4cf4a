/*
 * Drives the share-ride screen under Robolectric, mostly through its passenger fragment. Each test
 * starts from a fresh process, and open seeds the remembered tab, builds the activity and finds
 * the ShareCarFUser among the support fragments. Choices made on other screens (search, map, time
 * picker) reach the screen by clicking a view, taking the intent it started for a result and
 * replying with receiveResult on that intent, so the click must always come first. priceAfter
 * compares the money label before and after a choice, and choose is public static so other tests
 * can tap rows of the latest dialog.
 */
package com.peltelio.yidaocar.ui.share;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.CarSeversActivity;
import com.peltelio.yidaocar.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import static com.peltelio.yidaocar.ui.courier.CourierTest.login;
import static com.peltelio.yidaocar.ui.courier.PersonAddressTest.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ShareCarActivity (MainActivity tab 3) and its passenger tab ShareCarFUser. */
@RunWith(RobolectricTestRunner.class)
public class ShareCarTest {
    private ActivityController<ShareCarActivity> host;
    /**
     * Set by open and again after a recreate; if no ShareCarFUser fragment is found it stays as it
     * was, and view then dereferences a stale or null fragment.
     */
    private ShareCarFUser user;

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    private void open(int tab) {
        // Written before the activity is built so the screen starts on this tab; the tab test
        // reads this same key back to check that a swipe is saved.
        AppState.prefsHelper.putInt("key.share.last.tab.tagview", tab);
        host = Robolectric.buildActivity(ShareCarActivity.class).setup();
        // Gives the screen's delayed start-up work time to run before the fragments are searched;
        // when several match, the last one found wins.
        TestHost.wait(Duration.ofMillis(700));
        for (Fragment f : host.get().getSupportFragmentManager().getFragments())
            if (f instanceof ShareCarFUser) user = (ShareCarFUser) f;
    }

    private TextView view(int id) {
        return user.getView().findViewById(id);
    }

    /** Taps a row of the ListDialog sheet the user tab opened. */
    public static void choose(int position) {
        // Takes the first child of the latest dialog's content frame and clicks the given row of
        // every ListView directly inside it, passing the position as the id too; with no dialog
        // shown, getLatestDialog is null and this throws.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < sheet.getChildCount(); i++)
            if (sheet.getChildAt(i) instanceof ListView) ((ListView) sheet.getChildAt(i)).performItemClick(null, position, position);
    }

    private String priceAfter(Runnable choice) throws InterruptedException {
        String before = view(R.id.tv_money).getText().toString();
        choice.run();
        // The condition holds only once the label is digits and dots followed by 元 and differs
        // from the snapshot, so pass only choices that really change the price.
        TestHost.waitFor(() -> view(R.id.tv_money).getText().toString().matches("[\\d.]+元") && !view(R.id.tv_money).getText().toString().equals(before));
        // Drops the unit so the caller can parse it, e.g. "36.5元" becomes "36.5".
        return view(R.id.tv_money).getText().toString().replace("元", "");
    }

    @Test
    public void tabsFollowTheRadioButtonsAndSwipesAndAreRemembered() {
        open(1);
        ViewPager pager = host.get().findViewById(R.id.vp_parent);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) host.get().findViewById(R.id.mnc_rbnt_two)).isChecked());
        // The radio buttons and the pager are linked both ways: a click moves the pager, and
        // moving the pager checks the button and stores the new tab.
        host.get().findViewById(R.id.mnc_rbnt_one).performClick();
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertTrue(((RadioButton) host.get().findViewById(R.id.mnc_rbnt_two)).isChecked());
        assertEquals(1, AppState.prefsHelper.getInt("key.share.last.tab.tagview", 0));
    }

    @Test
    public void aRecreatedScreenStillUncoversTheForm() {
        open(0);
        host.recreate();
        TestHost.wait(Duration.ofMillis(700));
        // The recreated activity has new fragments, so the reference from the first open is stale
        // and must be looked up again.
        for (Fragment f : host.get().getSupportFragmentManager().getFragments())
            if (f instanceof ShareCarFUser) user = (ShareCarFUser) f;
        assertEquals("the loading cover fades out", View.GONE, user.getView().findViewById(R.id.mnf_empty_container).getVisibility());
    }

    @Test
    public void aRideRequestIsPricedAtEachChoiceAndSubmittedAsType0() throws Exception {
        YiDaoServer server = TestHost.server();
        login(server, "13900000080");
        open(0);
        // the start chosen in SearchActivity's maplocation flow brings the covered screen back through onNewIntent
        host.pause().stop().newIntent(new Intent(TestHost.app(), ShareCarActivity.class).putExtra("location", "西湖")
                .putExtra("latlng", new LatLonPoint(30.25, 120.14)).putExtra("city", "杭州市").putExtra("flag", "flag")).restart().resume();
        // The start label joins city and place with "·".
        assertEquals("杭州市·西湖", view(R.id.tv_startlocation).getText().toString());

        view(R.id.tv_endlocation).performClick();
        ShadowActivity screen = shadowOf(host.get());
        Intent search = screen.getNextStartedActivityForResult().intent;
        // The price for the default single passenger, used as the unit for the checks that follow.
        double onePerson = Double.parseDouble(priceAfter(() -> screen.receiveResult(search, Activity.RESULT_OK, new Intent()
                .putExtra("location", "萧山机场").putExtra("latlng", new LatLonPoint(30.23, 120.43)).putExtra("city", "杭州市"))));
        view(R.id.tv_person_num).performClick();
        // Row 1 of the passenger sheet means 2 people, so the price doubles; the 0.021 tolerance
        // allows for both prices being rounded to cents.
        assertEquals(2 * onePerson, Double.parseDouble(priceAfter(() -> choose(1))), 0.021);
        view(R.id.tv_spell).performClick();
        String price = priceAfter(() -> choose(1)); // 不拼座: half as much again
        // 2 people at one and a half times the rate gives 2 × 1.5 = 3 × onePerson.
        assertEquals(3 * onePerson, Double.parseDouble(price), 0.021);
        // A detour to another place first, because priceAfter only accepts a price that changed,
        // and going straight back would leave it the same.
        priceAfter(() -> destination("火车东站", new LatLonPoint(30.29, 120.21)));
        assertEquals("another destination and back: still 2 people, no sharing", price, priceAfter(() -> destination("萧山机场", new LatLonPoint(30.23, 120.43))));
        view(R.id.tv_demand).performClick();
        choose(0);
        view(R.id.tv_high_money).performClick();
        choose(0);
        view(R.id.tv_first_time).performClick();
        // The time picker's reply carries the chosen time under "back_time".
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("back_time", "明天 10:30"));

        view(R.id.tv_call_car).performClick();
        // The screen finishes itself once the order has been sent.
        TestHost.waitFor(host.get()::isFinishing);
        // The newest order is the last one in the server's list.
        Map<String, String> order = server.orders().get(server.orders().size() - 1);
        assertEquals("0", order.get("otype"));
        assertEquals("2", order.get("pnum"));
        assertEquals("0", order.get("ispin"));
        assertEquals(price, order.get("pay"));
        // The remark is the demand text and the extra-fee text joined by a comma.
        assertEquals(view(R.id.tv_demand).getText() + "," + view(R.id.tv_high_money).getText(), order.get("remark"));
        assertEquals(CarSeversActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
    }

    /** The user taps the destination and picks a place in the search screen. */
    private void destination(String place, LatLonPoint at) {
        view(R.id.tv_endlocation).performClick();
        Intent search = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        shadowOf(host.get()).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("location", place).putExtra("latlng", at).putExtra("city", "杭州市"));
    }

    @Test
    public void aPickupDraggedOnTheMapBecomesTheStart() {
        // Permission and a GPS fix must exist before open so the screen locates itself at
        // start-up; with no address known, the label shows the coordinates to six decimals.
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.14);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) TestHost.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        open(0);
        assertEquals("the located start", "杭州市·30.250000,120.140000", view(R.id.tv_startlocation).getText().toString());
        view(R.id.tv_startlocation).performClick();
        Intent toMap = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        // The map screen is given the current start as start_latlng.
        assertEquals(30.25, ((LatLonPoint) toMap.getParcelableExtra("start_latlng")).getLatitude(), 1e-9);

        MapLocationActivity map = Robolectric.buildActivity(MapLocationActivity.class, toMap).setup().get();
        TestHost.idle();
        // Dragging the map 60 px down moves the picked point north, which is why the picked
        // latitude must exceed 30.25.
        drag(map.findViewById(R.id.mMapView), 0, 60);
        String place = ((TextView) map.findViewById(R.id.tv_select_name)).getText().toString();
        map.findViewById(R.id.et_search).performClick();
        // The search box opens search with the "maplocation" extra, the flow that later returns
        // through onNewIntent.
        assertEquals("maplocation", shadowOf(map).getNextStartedActivity().getStringExtra("maplocation"));
        map.findViewById(R.id.tv_select_confirm).performClick();
        Intent picked = shadowOf(map).getResultIntent();
        assertTrue(((LatLonPoint) picked.getParcelableExtra("latlng")).getLatitude() > 30.25);
        assertEquals(place, picked.getStringExtra("address"));
        // The map's result intent is handed back as the reply to the intent that opened it.
        shadowOf(host.get()).receiveResult(toMap, Activity.RESULT_OK, picked);
        assertTrue(view(R.id.tv_startlocation).getText().toString().endsWith("·" + place));
    }

    @Test
    public void submittingAsksForLoginThenForTheMissingChoices() {
        open(0);
        // With no saved login, submitting opens LoginActivity; once credentials are in the
        // preferences, the next refusal is for the missing start.
        view(R.id.tv_call_car).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
        AppState.prefsHelper.putString("key.account.login.name", "13900000081");
        AppState.prefsHelper.putString("key.account.login.pwd", "123456");
        view(R.id.tv_call_car).performClick();
        assertEquals("请选择起点", TestHost.toast());
    }
}
