/*
 * Follows a driver through a ride: the accepted and unfinished order lists, the pickup screen, the
 * ride screen, and the price confirmation after arrival. Orders are seeded through Trips, and open
 * gives every screen the driver's position HERE and, where present, the order bean. Screens start
 * the next one only after a server reply, so next waits for a started activity before popping it.
 * Each step is checked against the order's state on the server: 102 once the pickup starts, 2 once
 * the passenger is aboard, 3 at arrival.
 */
package com.peltelio.yidaocar.ui.share;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.entity.OrderDetailsBean;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.ui.setting.LineOrderDetailsActivity;
import com.peltelio.yidaocar.ui.setting.SignedIn;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver's trip: accepted orders, unfinished orders, going to the passenger, the ride, then the confirm-order screen. */
@RunWith(RobolectricTestRunner.class)
public class DriverTripTest {
    /**
     * Handed to every screen. As text it reads 30.2,120.1, which the pickup screen and the
     * driver's server location must repeat.
     */
    private static final LatLonPoint HERE = new LatLonPoint(30.2, 120.1);

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    private static <T extends Activity> T open(Class<T> screen, int rows, Object order) throws Exception {
        Intent intent = new Intent(TestHost.app(), screen).putExtra("mylocation", HERE);
        // The order arrives as Object and is cast here, so anything other than an OrderDetailsBean
        // fails with a ClassCastException.
        if (order != null) intent.putExtra("order", (OrderDetailsBean) order);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // A rows value of 0 means the screen has no list to wait for.
        if (rows > 0) TestHost.waitFor(() -> DriverLinesTest.rows(activity).getAdapter().getItemCount() == rows);
        return activity;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent next() throws InterruptedException {
        // peek leaves the intent in place, so the wait does not consume it before it is returned.
        TestHost.waitFor(() -> shadowOf(TestHost.app()).peekNextStartedActivity() != null);
        return shadowOf(TestHost.app()).getNextStartedActivity();
    }

    @Test
    public void acceptedOrdersOpenDetailsAndStartThePickup() throws Exception {
        YiDaoServer.User driver = Trips.driver();
        Trips.taken(driver, "102");
        // Of the two orders, only this one, seeded without a state, should appear in the one-row
        // accepted list; the order seeded at 102 should not.
        String oid = Trips.taken(driver);
        RecyclerView rows = DriverLinesTest.rows(open(AcceptOrderActivity.class, 1, null));
        assertEquals(oid, ((TextView) rows.getChildAt(0).findViewById(R.id.order_num)).getText().toString());
        assertEquals("顺风车", ((TextView) rows.getChildAt(0).findViewById(R.id.order_type)).getText().toString());

        rows.getChildAt(0).performClick();
        Intent details = next();
        assertEquals(LineOrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Starting the pickup opens PickUpPersonActivity with the order and moves the order to
        // state 102 on the server.
        rows.getChildAt(0).findViewById(R.id.btn_order_start).performClick();
        Intent pickUp = next();
        assertEquals(PickUpPersonActivity.class.getName(), pickUp.getComponent().getClassName());
        assertEquals(oid, ((OrderDetailsBean) pickUp.getSerializableExtra("order")).getOid());
        assertEquals("102", TestHost.server().order(oid).get("state"));
    }

    @Test
    public void unfinishedOrdersOpenByState() throws Exception {
        YiDaoServer.User driver = Trips.driver();
        Trips.taken(driver);
        Trips.taken(driver, "102");
        Trips.taken(driver, "102", "2");
        // Of three seeded orders the list shows two. Row 0, labelled 接送中, opens the ride screen,
        // and row 1 opens the pickup screen.
        RecyclerView rows = DriverLinesTest.rows(open(NoFinishOrderActivity.class, 2, null));
        assertEquals("接送中", ((TextView) rows.getChildAt(0).findViewById(R.id.order_state)).getText().toString());

        rows.getChildAt(0).performClick();
        assertEquals(TakingPersonActivity.class.getName(), next().getComponent().getClassName());
        rows.getChildAt(1).performClick();
        Intent pickUp = next();
        assertEquals(PickUpPersonActivity.class.getName(), pickUp.getComponent().getClassName());
        // The pickup screen receives the list's own position, HERE.
        assertEquals("30.2,120.1", pickUp.getParcelableExtra("mylocation").toString());
    }

    @Test
    public void goingToThePassengerNavigatesCallsAndPicksUp() throws Exception {
        YiDaoServer.User driver = Trips.driver();
        String oid = Trips.taken(driver, "102");
        PickUpPersonActivity pickUp = open(PickUpPersonActivity.class, 0, Trips.bean(oid));
        // Waits for the 请在 text as the sign that the screen has loaded the order.
        TestHost.waitFor(() -> text(pickUp, R.id.tv_time).startsWith("请在"));
        assertEquals("去西湖接乘客", text(pickUp, R.id.tv_user_location));
        PolylineOptions route = DriverLineOrdersTest.route(pickUp.findViewById(R.id.mMapView));
        assertEquals(30.2, route.getPoints().get(0).latitude, 1e-9);
        // The route runs from HERE at latitude 30.2 to the pickup point at 30.25.
        assertEquals(30.25, route.getPoints().get(1).latitude, 1e-9);

        TextView navigate = ((ComTitleLayout) pickUp.findViewById(R.id.comTitleId)).getRighterTv();
        navigate.performClick();
        // With no map app installed, navigation opens a web URL whose to parameter gives longitude
        // first, then latitude: 120.16,30.25.
        assertTrue("no map app: the web page", next().getDataString().startsWith("https://uri.amap.com/navigation?to=120.16,30.25,"));
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        amap.applicationInfo = new ApplicationInfo();
        amap.applicationInfo.packageName = amap.packageName;
        // Once a package with that name is installed, the same tap targets it directly and passes
        // latitude and longitude as separate parameters.
        shadowOf(TestHost.app().getPackageManager()).installPackage(amap);
        navigate.performClick();
        Intent app = next();
        assertEquals("com.autonavi.minimap", app.getPackage());
        assertTrue(app.getDataString().startsWith("androidamap://navi?sourceApplication=amap&poiname=%E8%A5%BF%E6%B9%96&lat=30.25&lon=120.16"));

        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        pickUp.findViewById(R.id.iv_tel).performClick();
        // Trips.pick(0) makes the choice the call flow asks for. The dialed number must be the
        // passenger's phone as stored on the server.
        Trips.pick(0);
        assertEquals("tel:" + TestHost.server().user(TestHost.server().order(oid).get("uid")).phone, next().getDataString());

        pickUp.findViewById(R.id.btn_grab_passenger).performClick();
        Intent taking = next();
        assertEquals(TakingPersonActivity.class.getName(), taking.getComponent().getClassName());
        assertTrue(pickUp.isFinishing());
        // Picking up the passenger moves the order to state 2, and the screen finishes after
        // starting the ride screen.
        assertEquals("2", TestHost.server().order(oid).get("state"));
        // The driver's location reaches the server later than the state change, hence the wait
        // before the check.
        TestHost.waitFor(() -> "30.2,120.1".equals(TestHost.server().user(driver.id).loc));
        assertEquals("the position goes with it", "30.2,120.1", TestHost.server().user(driver.id).loc);
    }

    @Test
    public void theRideEndsAtTheDestination() throws Exception {
        YiDaoServer.User driver = Trips.driver();
        String oid = Trips.taken(driver, "102", "2");
        TakingPersonActivity taking = open(TakingPersonActivity.class, 0, Trips.bean(oid));
        // The 预计 prefix marks the ride screen as loaded.
        TestHost.waitFor(() -> text(taking, R.id.tv_time).startsWith("预计"));
        assertEquals("送乘客去火车东站", text(taking, R.id.tv_user_location));
        assertEquals(30.29, DriverLineOrdersTest.route(taking.findViewById(R.id.mMapView)).getPoints().get(1).latitude, 1e-9);

        taking.findViewById(R.id.btn_grab_passenger).performClick();
        TestHost.waitFor(taking::isFinishing);
        assertEquals("已送达，行程结束", TestHost.toast());
        // Arrival moves the order to state 3, and the screen finishes with a toast.
        assertEquals("3", TestHost.server().order(oid).get("state"));

        Intent confirm = next();
        assertEquals(oid, ((OrderDetailsBean) confirm.getSerializableExtra("order")).getOid());
        // Counts userinfo calls before the price screen exists, so exactly one more call shows
        // that the screen fetched the passenger.
        int asked = TestHost.server().calls("userinfo");
        PriceOrderActivity price = Robolectric.buildActivity(PriceOrderActivity.class, confirm).setup().get();
        assertEquals("西湖", text(price, R.id.tv_start));
        assertEquals("火车东站", text(price, R.id.tv_end));
        // The amount shown is the order's pay field as stored on the server.
        assertEquals(TestHost.server().order(oid).get("pay"), text(price, R.id.tv_user_money));
        TestHost.waitFor(() -> TestHost.server().calls("userinfo") == asked + 1);
        assertEquals("the passenger is fetched", asked + 1, TestHost.server().calls("userinfo"));
        price.findViewById(R.id.btn_compelet_order).performClick();
        assertTrue(price.isFinishing());
    }
}
