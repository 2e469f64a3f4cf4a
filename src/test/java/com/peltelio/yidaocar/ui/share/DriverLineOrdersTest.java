/*
 * Drives the driver-side line screen and its order-details screen against the test server, with
 * lines and orders created by Trips. open starts the line screen for one line and waits until its
 * list holds the expected number of orders. Rows are read through DriverLinesTest.rows so that the
 * list is laid out first. route is shared with DriverTripTest to pull the drawn route off a map
 * view.
 */
package com.peltelio.yidaocar.ui.share;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.model.PolylineOptions;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.entity.ShareCarDriverLineListBean;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.ui.setting.SignedIn;
import com.peltelio.yidaocar.ui.widget.NavigationTabBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A driver's line: the four date tabs, the passengers' orders on it, grabbing one, and one order's details. */
@RunWith(RobolectricTestRunner.class)
public class DriverLineOrdersTest {

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    /**
     * Returns only once the adapter holds exactly the given number of rows, because the orders
     * load after setup.
     */
    private static ShareCarDriverLineActivity open(ShareCarDriverLineListBean.ShareCarDriverLineInfoBean line, int orders) throws Exception {
        ShareCarDriverLineActivity screen = Robolectric.buildActivity(ShareCarDriverLineActivity.class,
                new Intent(TestHost.app(), ShareCarDriverLineActivity.class).putExtra("driver_line", line)).setup().get();
        TestHost.waitFor(() -> DriverLinesTest.rows(screen).getAdapter().getItemCount() == orders);
        return screen;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void fourDaysTheOrdersOnTheLineAndGrabbingOnlyOpenOnes() throws Exception {
        YiDaoServer.User driver = Trips.driver();
        // Times are Unix seconds one hour apart. The newer order is listed first, so row 0 is the
        // newer one and row 1 the older one.
        String older = Trips.order("1700000000"), newer = Trips.order("1700003600");
        ShareCarDriverLineActivity screen = open(Trips.line(driver, "早班"), 2);

        NavigationTabBar tabs = screen.findViewById(R.id.ntb_horizontal);
        Calendar day = Calendar.getInstance();
        // Tab i must read today plus i days in MM月dd日 form, so the four tabs are today and the
        // next three days.
        for (int i = 0; i < 4; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            assertEquals(new SimpleDateFormat("MM月dd日").format(day.getTime()), tabs.getModels().get(i).getTitle());
        }
        RecyclerView rows = DriverLinesTest.rows(screen);
        assertEquals("西湖", text(rows.getChildAt(0), R.id.tv_start));
        assertEquals("2人", text(rows.getChildAt(0), R.id.tv_pnum));
        // The row time is the order's seconds times 1000, formatted as local date and minute; for
        // example, 1700003600 becomes 1700003600000 ms.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(1700003600000L), text(rows.getChildAt(0), R.id.tv_time));

        YiDaoServer.User rival = Trips.otherDriver();
        // The rival grabs the older order first, so the driver's tap on row 1 hits an order that
        // is already taken.
        Trips.post("robdeal", "did", rival.id, "oid", older);
        rows.getChildAt(1).findViewById(R.id.tv_order_confirm).performClick();
        // Only this second tap, on the still-open newer order, should succeed. The asserts below
        // check both outcomes.
        rows.getChildAt(0).findViewById(R.id.tv_order_confirm).performClick();
        TestHost.waitFor(() -> "抢单成功".equals(TestHost.toast()));

        assertEquals(driver.id, TestHost.server().order(newer).get("did"));
        // A successful grab leaves the order with the driver's id and state 1.
        assertEquals("1", TestHost.server().order(newer).get("state"));
        assertEquals("the taken order stays the rival's", rival.id, TestHost.server().order(older).get("did"));
    }

    @Test
    public void detailsShowTheRouteAndPassengerCallAndGrab() throws Exception {
        YiDaoServer.User driver = Trips.driver();
        String oid = Trips.order("1700000000");
        YiDaoServer.User passenger = TestHost.server().user(TestHost.server().order(oid).get("uid"));
        synchronized (TestHost.server()) {
            passenger.name = "王女士";
            // Sex 0 must show as 女 on the details screen.
            passenger.sex = "0";
        }
        // Tapping the row starts the details screen, which is then built from that same intent.
        DriverLinesTest.rows(open(Trips.line(driver, "早班"), 1)).getChildAt(0).performClick();
        Intent next = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(ShareCarDriverOrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        ShareCarDriverOrderDetailsActivity details = Robolectric.buildActivity(ShareCarDriverOrderDetailsActivity.class, next).setup().get();
        TestHost.waitFor(() -> "王女士".equals(((TextView) details.findViewById(R.id.tv_name)).getText().toString()));

        assertEquals("女", ((TextView) details.findViewById(R.id.tv_sex)).getText().toString());
        PolylineOptions route = route(details.findViewById(R.id.mMapView));
        assertEquals(2, route.getPoints().size());
        // The route holds two points, and its end is at latitude 30.29.
        assertEquals(30.29, route.getPoints().get(1).latitude, 1e-9);

        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.iv_tel).performClick();
        // Trips.pick(1) makes the choice this flow asks for after the tap, and the call intent
        // below must follow.
        Trips.pick(1);
        Intent call = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13911112222", call.getDataString());

        details.findViewById(R.id.btn_order_confirm).performClick();
        TestHost.waitFor(() -> "抢单成功".equals(TestHost.toast()));
        assertEquals(driver.id, TestHost.server().order(oid).get("did"));
    }

    /** The line the map shows for the route (the map draws each line as a view tagged with it). */
    static PolylineOptions route(ViewGroup map) {
        // Returns the first child tagged with PolylineOptions. A map without one fails the test
        // with an AssertionError rather than returning null.
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i).getTag() instanceof PolylineOptions) return (PolylineOptions) map.getChildAt(i).getTag();
        }
        throw new AssertionError("no route on the map");
    }
}
