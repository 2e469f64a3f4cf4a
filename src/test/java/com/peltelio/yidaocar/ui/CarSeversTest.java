/*
 * Follows CarSeversActivity through the states of the order it tracks. A waiting order (state 0)
 * can be cancelled, but the same cancel is refused once the order has reached state 2. An order
 * dispatched through a fleet shows a dispatcher and a phone sheet. A driver on the way is shown,
 * and his position is polled with the server's gloc call every ten seconds until the screen is
 * destroyed. A push for an arrived order opens the fare screen. The server state is changed
 * between screen actions so that the screen reacts to it.
 */
package com.peltelio.yidaocar.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.TextOptions;
import com.google.gson.Gson;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.entity.OrderDetailsBean;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.PushDelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CarSeversActivity, the trip tracking screen, through the states of the order it follows. */
@RunWith(RobolectricTestRunner.class)
public class CarSeversTest {

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    /**
     * Reads the screen title, which reflects the order state.
     */
    private static String title(CarSeversActivity screen) {
        return ((ComTitleLayout) screen.findViewById(R.id.comTitleId)).getMiddleText().getText().toString();
    }

    /** The map's labels with the driver's name. */
    private static List<TextOptions> nameLabels(CarSeversActivity screen) {
        // The test reads labels back from the tags on the map view's children.
        ViewGroup map = screen.findViewById(R.id.mMapView);
        List<TextOptions> labels = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i).getTag() instanceof TextOptions && "张师傅".equals(((TextOptions) map.getChildAt(i).getTag()).getText())) labels.add((TextOptions) map.getChildAt(i).getTag());
        }
        return labels;
    }

    @Test
    public void aWaitingOrderIsCancelledAndTheScreenCloses() throws Exception {
        Intent tracking = OrderKit.callNow("13900000101");
        CarSeversActivity screen = Robolectric.buildActivity(CarSeversActivity.class, tracking).setup().get();
        // A new immediate order opens in the waiting title.
        assertEquals("等待接单", title(screen));
        screen.findViewById(R.id.btn_cancel).performClick();
        TestHost.waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        // A cancelled order is stored as state "-1".
        assertEquals("-1", TestHost.server().order(OrderKit.oid(tracking)).get("state"));
    }

    @Test
    public void aCancelOnceTheTripHasStartedIsRefused() throws Exception {
        YiDaoServer server = TestHost.server();
        Intent tracking = OrderKit.callNow("13900000102");
        String oid = OrderKit.oid(tracking);
        CarSeversActivity screen = Robolectric.buildActivity(CarSeversActivity.class, tracking).setup().get();
        // The order is assigned to a driver and then moved through states 102 and 2 before cancel
        // is tried.
        server.takeOrder(oid, OrderKit.driver("13700000102").id);
        server.setOrderState(oid, "102");
        server.setOrderState(oid, "2");
        screen.findViewById(R.id.btn_cancel).performClick();
        TestHost.waitFor(() -> "订单当前状态不能执行此操作".equals(TestHost.toast()));
        assertEquals("订单当前状态不能执行此操作", TestHost.toast());
        assertFalse(screen.isFinishing());
        assertEquals("2", server.order(oid).get("state"));
    }

    @Test
    public void aFleetDispatchedOrderCallsADispatcherFromThePhoneSheet() throws Exception {
        TestHost.server();
        // The order is built locally and never stored on the server. State "001" together with a
        // carteam marks it as dispatched through a fleet, so the screen shows a dispatcher and
        // hides cancel.
        OrderDetailsBean order = new Gson().fromJson("{\"oid\":\"99\",\"state\":\"001\",\"carteam\":\"101\",\"uid\":\"10001\"}", OrderDetailsBean.class);
        CarSeversActivity screen = Robolectric.buildActivity(CarSeversActivity.class,
                new Intent(TestHost.app(), CarSeversActivity.class).putExtra("order", order)).setup().get();
        TextView call = screen.findViewById(R.id.tv_call_driver);
        TestHost.waitFor(() -> "联系调度".contentEquals(call.getText()));
        assertEquals("车队调度", ((TextView) screen.findViewById(R.id.tv_driver_name)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_cancel).getVisibility());

        call.performClick();
        ListView phones = OrderKit.list(ShadowDialog.getLatestDialog());
        // The sheet lists two numbers. Picking position 1 and granting the call permission dials
        // the second one.
        assertEquals(2, phones.getCount());
        phones.performItemClick(null, 1, 1);
        TestHost.answerPermissionRequest(true);
        Intent dial = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13800000102", dial.getDataString());
    }

    @Test
    public void aDriverOnTheWayIsShownAndHisPositionPolledEveryTenSecondsUntilTheScreenCloses() throws Exception {
        YiDaoServer server = TestHost.server();
        String oid = OrderKit.orderIn("102", "13900000103");
        // The gloc count before the screen opens. Each assertion below counts polls from this
        // base.
        int polls = server.calls("gloc");

        ActivityController<CarSeversActivity> controller = Robolectric.buildActivity(CarSeversActivity.class, OrderKit.open(CarSeversActivity.class, oid)).setup();
        CarSeversActivity screen = controller.get();
        assertEquals("开始接驾", title(screen));
        TextView name = screen.findViewById(R.id.tv_driver_name);
        // Opening the screen makes one gloc call at once.
        TestHost.waitFor(() -> name.length() > 0 && server.calls("gloc") == polls + 1);
        assertEquals("张师傅", name.getText().toString());
        assertEquals("京A12345", ((TextView) screen.findViewById(R.id.tv_driver_car_num)).getText().toString());

        // The lock is taken because the server's request threads read the driver's location.
        synchronized (server) {
            server.user("13700000103").loc = "39.92,116.41"; // the driver drives on
        }
        // Advancing ten seconds makes exactly one more poll.
        TestHost.wait(Duration.ofSeconds(10));
        TestHost.waitFor(() -> server.calls("gloc") == polls + 2);
        assertEquals(polls + 2, server.calls("gloc"));
        TestHost.waitFor(() -> nameLabels(screen).stream().anyMatch(label -> label.getPosition().latitude == 39.92));
        // A moved driver replaces the name label instead of adding a second one.
        assertEquals("one name label, at the car", 1, nameLabels(screen).size());
        // The tap asks for the position at once, and the next 15 s add one timed poll, for a total
        // of polls + 4.
        screen.findViewById(R.id.backPositionBtn).performClick(); // where is the car now?
        TestHost.wait(Duration.ofSeconds(15));
        TestHost.waitFor(() -> server.calls("gloc") > polls + 4);
        assertEquals("the tap asks once, then one poll every ten seconds", polls + 4, server.calls("gloc"));
        TestHost.idle();
        // Once the screen is destroyed, 12 s pass with no further gloc call, so the polling stops.
        controller.pause().stop().destroy();
        TestHost.wait(Duration.ofSeconds(12));
        assertEquals(polls + 4, server.calls("gloc"));
    }

    @Test
    public void aPushThatTheCarHasArrivedOpensTheFareScreen() throws Exception {
        YiDaoServer server = TestHost.server();
        String oid = OrderKit.orderIn("2", "13900000104");
        CarSeversActivity screen = Robolectric.buildActivity(CarSeversActivity.class, OrderKit.open(CarSeversActivity.class, oid)).setup().get();
        assertEquals("行程中", title(screen));

        // The server state changes before the push arrives, so the screen reads state 3 when it
        // reloads the order.
        server.setOrderState(oid, "3");
        // deliverMessage returns true once the push has been handed to the app.
        assertTrue(PushDelivery.deliverMessage(TestHost.app(), oid, null));
        TestHost.waitFor(screen::isFinishing);
        Intent fare = shadowOf(screen).getNextStartedActivity();
        assertEquals(PriceOrderActivity.class.getName(), fare.getComponent().getClassName());
        assertEquals("3", ((OrderDetailsBean) fare.getSerializableExtra("order")).getState());
    }
}
