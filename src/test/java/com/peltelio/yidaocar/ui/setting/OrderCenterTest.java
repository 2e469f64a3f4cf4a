/*
 * Drives the order center screen against the test server. Each test starts from a fresh process,
 * signs in a user or driver, seeds orders through Trips, opens the screen and polls until its
 * lists fill. The helpers find a tab's fragment list, force a layout so that its rows exist as
 * children, click a row and read which activity was started next. The tests cover tab and title
 * pairing and its persistence, paging in tens, reloading after recreate and after login, and which
 * screen each order state opens.
 */
package com.peltelio.yidaocar.ui.setting;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.net.request.NetroidListener;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.AppraiseOrderActivity;
import com.peltelio.yidaocar.ui.CarSeversActivity;
import com.peltelio.yidaocar.ui.PriceOrderActivity;
import com.peltelio.yidaocar.ui.share.AcceptOrderActivity;
import com.peltelio.yidaocar.ui.share.PickUpPersonActivity;
import com.peltelio.yidaocar.ui.share.TakingPersonActivity;
import com.peltelio.yidaocar.ui.share.Trips;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's journey screen: its two tabs, the user's orders ten a page, the driver's orders, each by state. */
@RunWith(RobolectricTestRunner.class)
public class OrderCenterTest {

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    private static OrderCenterActivity open() {
        OrderCenterActivity center = Robolectric.buildActivity(OrderCenterActivity.class, new Intent(TestHost.app(), OrderCenterActivity.class)).setup().get();
        // Gives the first list request a short head start; tests that need rows still poll with
        // waitFor afterwards.
        TestHost.wait(Duration.ofMillis(100));
        return center;
    }

    /** The order list of one tab, laid out tall enough to bind every row. */
    private static RecyclerView rows(OrderCenterActivity center, Class<? extends Fragment> tab) {
        // Matches the fragment by class, so this works whichever tab is current, as long as that
        // tab's fragment is attached; otherwise the test fails below.
        for (Fragment f : center.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                RecyclerView list = f.getView().findViewById(R.id.recyclerView);
                // A list with no size lays out no children. Measuring it and laying it out 10000
                // px tall makes every loaded row a child, so getChildAt(n) is the nth row.
                list.measure(0, 0);
                list.layout(0, 0, 1080, 10000);
                return list;
            }
        }
        throw new AssertionError(tab + " not shown");
    }

    private static int count(OrderCenterActivity center, Class<? extends Fragment> tab) {
        // Counts adapter items, not bound children, so it reflects what has loaded even before a
        // layout.
        return rows(center, tab).getAdapter().getItemCount();
    }

    private static String opened(RecyclerView rows, int row) {
        rows.getChildAt(row).performClick();
        // Consumes the next started activity. It returns null when the click started nothing,
        // which is how the driver test detects a missing location.
        Intent next = shadowOf(TestHost.app()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String title(OrderCenterActivity center) {
        return ((ComTitleLayout) center.findViewById(R.id.comTitleId)).getMiddleText().getText().toString();
    }

    @Test
    public void tabsFollowSwipesAndTheLastTabIsKept() throws Exception {
        SignedIn.user();
        OrderCenterActivity center = open();
        assertEquals("用户订单", title(center));
        ((ViewPager) center.findViewById(R.id.vp_parent)).setCurrentItem(1);
        TestHost.idle();
        assertTrue(((RadioButton) center.findViewById(R.id.mnc_rbnt_two)).isChecked());
        assertEquals("司机抢单", title(center));

        // A second screen opened in the same process must start on tab 1, so the last chosen tab
        // is stored; clicking the first radio button then moves the pager back.
        OrderCenterActivity again = open();
        assertEquals(1, ((ViewPager) again.findViewById(R.id.vp_parent)).getCurrentItem());
        again.findViewById(R.id.mnc_rbnt_one).performClick();
        assertEquals(0, ((ViewPager) again.findViewById(R.id.vp_parent)).getCurrentItem());
        assertEquals("用户订单", title(again));
    }

    @Test
    public void userOrdersComeTenAPageUntilAShortPage() throws Exception {
        YiDaoServer.User user = SignedIn.user();
        // Twelve orders one minute apart: the first page holds ten, so the other two can only come
        // from a second request.
        for (int i = 0; i < 12; i++) Trips.order(user.id, "0", String.valueOf(1700000000 + i * 60));
        OrderCenterActivity center = open();
        TestHost.waitFor(() -> center.findViewById(R.id.recyclerView) != null && count(center, OrderCenterFgUser.class) == 10);
        assertEquals(10, count(center, OrderCenterFgUser.class));

        // rows() lays out all ten rows at once, so the end of the list is reached and the second
        // page loads without any scrolling.
        TestHost.waitFor(() -> count(center, OrderCenterFgUser.class) == 12);
        assertEquals("the rows after the first page load as the list reaches its end", 12, count(center, OrderCenterFgUser.class));
    }

    @Test
    public void aRecreatedScreenLoadsItsListAgain() throws Exception {
        YiDaoServer.User user = SignedIn.user();
        Trips.order(user.id, "0", "1700000000");
        ActivityController<OrderCenterActivity> screen = Robolectric.buildActivity(OrderCenterActivity.class, new Intent(TestHost.app(), OrderCenterActivity.class)).setup();
        TestHost.wait(Duration.ofMillis(100));
        screen.recreate(); // turned while the list loads
        TestHost.wait(Duration.ofMillis(100));
        // screen.get() returns the recreated activity, so the count comes from the new list, not
        // the destroyed one.
        TestHost.waitFor(() -> count(screen.get(), OrderCenterFgUser.class) == 1);
        assertEquals(1, count(screen.get(), OrderCenterFgUser.class));
    }

    @Test
    public void aLoginReloadsTheLists() throws Exception {
        // The user is created but not signed in, so the first open shows an empty list. The later
        // login must reload it with no action on the screen.
        YiDaoServer.User user = TestHost.server().createUser("13600000001", "abc123");
        Trips.order(user.id, "0", "1700000000");
        OrderCenterActivity center = open();
        assertEquals(0, count(center, OrderCenterFgUser.class));
        // The listener stays empty because only the screen's own list is observed.
        AppState.apiClient.login(user.phone, "abc123", "login", new NetroidListener() {
            public void onNetroidSuccessListener(HttpApi.AType type, ResultBean<?> result, String tag) {
            }

            public void onNetroidErrorListener(int code, String msg, String tag) {
            }
        });
        TestHost.waitFor(() -> count(center, OrderCenterFgUser.class) == 1);
        assertEquals(1, count(center, OrderCenterFgUser.class));
    }

    @Test
    public void aUsersOrderOpensByStateAndType() throws Exception {
        YiDaoServer.User user = SignedIn.user(), driver = Trips.otherDriver();
        Trips.order(user.id, "0", "1700000000");
        // Each moved call hands a new order to the driver through the listed state codes. The list
        // is newest first, so row 0 is the cancelled type '3' order, row 1 reached 5, row 2
        // reached 4, row 3 reached 3, and row 4 is the first order, which was never taken.
        Trips.moved(Trips.order(user.id, "0", "1700000060"), driver, "102", "2", "3");
        Trips.moved(Trips.order(user.id, "0", "1700000120"), driver, "102", "2", "3", "4");
        Trips.moved(Trips.order(user.id, "0", "1700000180"), driver, "102", "2", "3", "4", "5");
        // A type '3' order whose state is set to -1 through the upstate endpoint; its row shows
        // the cancelled label and opens the courier details screen.
        Trips.post("upstate", "oid", Trips.order(user.id, "3", "1700000240"), "state", "-1");
        OrderCenterActivity center = open();
        TestHost.waitFor(() -> count(center, OrderCenterFgUser.class) == 5);

        RecyclerView rows = rows(center, OrderCenterFgUser.class);
        assertEquals("用户取消", ((TextView) rows.getChildAt(0).findViewById(R.id.order_state)).getText().toString());
        assertEquals(CourierOrderDetailsActivity.class.getName(), opened(rows, 0));
        assertEquals(LineOrderDetailsActivity.class.getName(), opened(rows, 1));
        assertEquals(AppraiseOrderActivity.class.getName(), opened(rows, 2));
        assertEquals(PriceOrderActivity.class.getName(), opened(rows, 3));
        assertEquals(CarSeversActivity.class.getName(), opened(rows, 4));
    }

    @Test
    public void aDriversOrderOpensByStateOnceThePositionIsKnown() throws Exception {
        YiDaoServer.User driver = Trips.driver();
        Trips.taken(driver);
        Trips.taken(driver, "102");
        Trips.taken(driver, "102", "2");
        Trips.taken(driver, "102", "2", "3");
        Trips.moved(Trips.order(Trips.otherDriver().id, "3", "1700000000"), driver, "102", "2", "3");
        // Index 1 is the driver tab; storing it as the last tab makes the screen open there.
        AppState.prefsHelper.putInt("key.order.center.last.tab.tagview", 1);
        OrderCenterActivity center = open();
        TestHost.waitFor(() -> count(center, OrderCenterFgDriver.class) == 5);

        RecyclerView rows = rows(center, OrderCenterFgDriver.class);
        // With no saved location, a click starts nothing and shows a toast; once
        // key.my.latlonpoint is set, the same rows open their screens.
        assertNull("no position yet: nothing opens", opened(rows, 1));
        assertEquals("未获取到你的位置，请检查设置定位权限", TestHost.toast());
        AppState.prefsHelper.putString("key.my.latlonpoint", "30.2,120.1");
        assertEquals(CourierOrderDetailsActivity.class.getName(), opened(rows, 0));
        assertEquals(LineOrderDetailsActivity.class.getName(), opened(rows, 1));
        assertEquals(TakingPersonActivity.class.getName(), opened(rows, 2));
        assertEquals(PickUpPersonActivity.class.getName(), opened(rows, 3));
        rows.getChildAt(4).performClick();
        Intent accept = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(AcceptOrderActivity.class.getName(), accept.getComponent().getClassName());
        // The accept screen receives the stored "lat,lon" text as the mylocation extra, compared
        // through its string form.
        assertEquals("30.2,120.1", accept.getParcelableExtra("mylocation").toString());
    }
}
